package com.android.zcore.task;

/**
 * A unit of work for TaskManager. execute() runs on one of the manager's worker threads, so an
 * implementation that touches views has to post back with runOnUiThread.
 */
public interface ITask {

	/**
	 * The manager calls onTaskNumChanged in a finally block, so an exception here still lowers the
	 * count.
	 */
	void execute();

	/**
	 * Told how many tasks of its manager are waiting or running: once when it is added, and once
	 * more on its worker thread after its own execute() has returned.
	 */
	void onTaskNumChanged(int taskNum);
}
