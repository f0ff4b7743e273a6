/*
 * Loads a user's public profile by user name and reports start, success or failure to the listener
 * given at construction. A server error and a missing response both become null and go through the
 * same failure call.
 */
package com.draroza.zenfolio.moments.app.task;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.UserWithOptions;
import com.draroza.zenfolio.web.ZenfolioClient;

public class LoadPublicProfileTask extends BaseZenfolioTask<Void, Void, UserWithOptions> {

    private final ZenfolioClient mZenfolioClient;
    private final OnLoadPublicProfileTaskListener mListener;
    private final String mUsername;

    public LoadPublicProfileTask(ZenfolioClient zenfolioClient , String username, OnLoadPublicProfileTaskListener listener) {
        mZenfolioClient = zenfolioClient;
        mListener = listener;
        mUsername = username;
    }

    @Override
    protected void onPreExecute() {
        // The listener is used without a null check, here and in onPostExecute, so it must be
        // non-null.
        mListener.onLoadPublicProfileStarted( mUsername);
    }
    @Override
    protected UserWithOptions doInBackgroundInternal( Void... params) throws ZenfolioClient.NotAuthenticatedException {
        ZenfolioResponse<UserWithOptions> response = mZenfolioClient.loadPublicProfile( mUsername );

        // A good response whose result is null also ends in the failure call.
        if ( response != null && response.getError() == null ) {
            return response.getResult();
        }

        return null;
    }

    @Override
    protected void onPostExecute(UserWithOptions result) {
        if (result != null) {
            mListener.onLoadPublicProfileSuccess( result );
        } else {
            mListener.onLoadPublicProfileFail();
        }
    }

    public interface OnLoadPublicProfileTaskListener {
        void onLoadPublicProfileStarted( String username);
        void onLoadPublicProfileSuccess(UserWithOptions result);
        void onLoadPublicProfileFail();
    }

}
