package com.draroza.zenfolio.moments.app.task;

import android.support.v4.util.Pair;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.Error;
import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.web.ZenfolioClient;

/**
 * Runs the login call off the main thread. The result pair holds the access token first and the
 * server error second, and at most one side is set.
 */
public class LoginTask extends BaseZenfolioTask<Void, Void, Pair<String, Error>> {

    private final ZenfolioClient mZenfolioClient;
    private final OnLoginListener mListener;
    private final String mUsername;
    private final String mPassword;


    /**
     * Interface definition for a callback to be invoked when login is started
     * or has completed.
     */
    public interface OnLoginListener {

        /**
         * Called before the login process begins.
         *
         * @param userName Zenfolio loginName
         */
        void onLoginStarted(String userName);

        /**
         * @param userName    Zenfolio loginName
         * @param accessToken Zenfolio accessToken
         */
        void onLoginSuccess(String userName, String accessToken);

        /**
         * @param errorCode    Zenfolio code
         * @param errorMessage Zenfolio main Message
         */
        void onLoginFail(String userName, ErrorCode errorCode, String errorMessage);
    }

    /**
     * @param zenfolioClient Zenfolio client, which will be used to proceed the request
     * @param userName     Zenfolio loginName
     * @param password     Zenfolio password
     * @param listener     Login callback listener
     */
    public LoginTask(ZenfolioClient zenfolioClient, String userName, String password, OnLoginListener listener) {
        mZenfolioClient = zenfolioClient;
        mListener = listener;
        mUsername = userName;
        mPassword = password;
    }

    @Override
    protected void onPreExecute() {
        // The listener is optional, so the start notice is skipped when none was given.
        if (mListener != null) mListener.onLoginStarted(mUsername);
    }


    @Override
    protected Pair<String, Error> doInBackgroundInternal(Void... params) throws ZenfolioClient.NotAuthenticatedException {
        final ZenfolioResponse<String> response = mZenfolioClient.login(mUsername, mPassword);

        // A response with no error counts as success even if its result is null. onPostExecute
        // then reports that as a failure with no code.
        if (response != null && response.getError() == null) {
            return Pair.create(response.getResult(), null);
        } else if (response != null && response.getError() != null) {
            return Pair.create(null, response.getError());
        } else {
            // A null response becomes a null result, which onPostExecute reports as a failure with
            // no error code or message.
            return null;
        }
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Pair<String, Error> result) {
        if (mListener != null) {
            if (result != null && result.first != null) {
                mListener.onLoginSuccess(mUsername, result.first);
            } else if (result != null && result.second != null) {
                mListener.onLoginFail(mUsername, result.second.getCode(), result.second.getMessage());
            } else {
                mListener.onLoginFail(mUsername, null, null);
            }
        }
    }
}
