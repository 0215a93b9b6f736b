package com.android.zcore.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs added tasks on a pool of worker threads, in the order they were added, at most
 * pMaxThread at a time.
 */
public class TaskManager {
	private ThreadPoolExecutor mExecutor;
	private AtomicInteger mTaskNum = new AtomicInteger(0);

	/**
	 * @param pKeepThread
	 *            空闲时保留的线程数; 0 lets every idle worker end
	 * @param pMaxThread
	 *            同时执行任务的线程数
	 */
	public TaskManager(int pKeepThread, int pMaxThread) {
		// Core and maximum are both pMaxThread and the queue is unbounded, so the pool never grows
		// past pMaxThread and extra tasks wait in order.
		mExecutor = new ThreadPoolExecutor(pMaxThread, pMaxThread, 30L,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "TaskManager");
						// Workers never keep the process alive by themselves.
						t.setDaemon(true);
						return t;
					}
				});
		// pKeepThread is only compared with pMaxThread: any smaller value lets every idle worker
		// end after 30 seconds.
		mExecutor.allowCoreThreadTimeOut(pKeepThread < pMaxThread);
	}

	public void addTask(final ITask task) {
		// Counted before queueing, so the number passed in already includes this task.
		task.onTaskNumChanged(mTaskNum.incrementAndGet());
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.execute();
				} finally {
					// In finally so a throwing task still lowers the count.
					task.onTaskNumChanged(mTaskNum.decrementAndGet());
				}
			}
		});
	}
}
