/*
 * Runs AsyncTasks on a cached thread pool, which creates threads on demand and reuses idle ones,
 * so submitted tasks can run in parallel; older SDKs fall back to AsyncTask.execute.
 */
package com.draroza.zenfolio.moments.app.core;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadPoolTaskExecutor implements TaskExecutor {
    private final Executor mExecutor;

    public ThreadPoolTaskExecutor() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            mExecutor = Executors.newCachedThreadPool();
        } else {
            mExecutor = null;
        }
    }

    @Override
    public <Params, Progress, Result> void submit(AsyncTask<Params, Progress, Result> task, Params... params) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(mExecutor, params);
        } else {
            task.execute(params);
        }
    }
}
