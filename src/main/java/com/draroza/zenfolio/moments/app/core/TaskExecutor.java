/*
 * Submits an AsyncTask with its parameters; each implementation chooses where it runs.
 */
package com.draroza.zenfolio.moments.app.core;

import android.os.AsyncTask;

public interface TaskExecutor {
    public <Params, Progress, Result> void submit(AsyncTask<Params, Progress, Result> task, Params... params);
}
