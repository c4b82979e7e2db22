package com.garvonor.app.common;

import android.os.AsyncTask;

/**
 * Starts AsyncTasks on the shared thread pool, so that one slow task does not hold up the others.
 */
public class TaskRunner {

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
