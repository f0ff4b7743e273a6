/*
 * Base class for AsyncTasks that call ZenfolioClient. doInBackground is final and delegates to
 * doInBackgroundInternal. It turns a NotAuthenticatedException into a logged error and a null
 * result, so every subclass's onPostExecute must handle null as a failure.
 */
package com.draroza.zenfolio.moments.app.task;

import android.os.AsyncTask;
import android.util.Log;

import com.draroza.zenfolio.web.ZenfolioClient;

public abstract class BaseZenfolioTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private static final String TAG = BaseZenfolioTask.class.getCanonicalName();


    @SuppressWarnings("unchecked")
    @Override
    protected final Result doInBackground(Params... params) {
        try {
            return doInBackgroundInternal(params);
        } catch (ZenfolioClient.NotAuthenticatedException e) {
            Log.e(TAG, "User is not authenticated!");
            return null;
        }
    }


    protected abstract Result doInBackgroundInternal(Params... params) throws ZenfolioClient.NotAuthenticatedException;
}
