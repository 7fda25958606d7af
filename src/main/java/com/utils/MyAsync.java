package com.utils;

import android.os.AsyncTask;

public class MyAsync {

    /** Starts the task on the shared thread pool, so it runs beside other tasks instead of after them. */
    public static void callAsync(AsyncTask<Void, Void, Void> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
