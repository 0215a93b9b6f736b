/*
 * Hands out two shared TaskManager instances, one for data tasks and one for image tasks. Each is
 * built on its first request and reused afterwards.
 */
package com.android.zcore.task;

public class TaskManagerFactory {
    private static TaskManager mDataTaskManager;
    private static TaskManager mImageTaskManager;
    
    public static TaskManager createDataTaskManager(){
        if(mDataTaskManager == null){
            mDataTaskManager = new TaskManager(0,3);
        }
        return mDataTaskManager;
    }
    public static TaskManager createImageTaskManager(){
        if(mImageTaskManager == null){
            mImageTaskManager = new TaskManager(0,2);
        }
        return mImageTaskManager;
    }
}
