package com.draroza.zenfolio.moments.app.task;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.web.ZenfolioClient;

/**
 * Asks the server to reset a client password for the given scope and email. The raw response is
 * passed through to onPostExecute unchanged.
 */
public class ResetClientPasswordTask extends BaseZenfolioTask<Void, Void, ZenfolioResponse<Boolean>> {

    private final ZenfolioClient mZenfolioClient;
    private final OnResetClientPasswordListener mListener;
    private final String mScope;
    private final String mEmail;

    /**
     * Interface definition for a callback to be invoked when reset client password is started
     * or has completed.
     */
    public interface OnResetClientPasswordListener {
        /**
         * Called before the reset client password process begins.
         */
        void onResetClientPasswordStarted(String email);

        /**
         * Called when the reset client password succeeds.
         */
        void onResetClientPasswordSuccess(String email);

        /**
         * Called when the reset client password fails.
         */
        void onResetClientPasswordFail(String email, ErrorCode errorCode, String errorMessage);
    }

    public ResetClientPasswordTask(ZenfolioClient zenfolioClient, String scope, String email, OnResetClientPasswordListener listener) {
        mZenfolioClient = zenfolioClient;
        mListener = listener;
        mScope = scope;
        mEmail = email;
    }

    @Override
    protected void onPreExecute() {
        mListener.onResetClientPasswordStarted(mEmail);
    }

    @Override
    protected ZenfolioResponse<Boolean> doInBackgroundInternal(Void... params) throws ZenfolioClient.NotAuthenticatedException {
        return mZenfolioClient.resetClientPassword(mScope, mEmail);
    }

    @Override
    protected void onPostExecute(ZenfolioResponse<Boolean> result) {
        // Success needs both no error and a result of true. A response with no error but a false
        // or null result falls to the last branch and fails with no code.
        if (result != null && result.getError() == null && Boolean.TRUE.equals(result.getResult())) {
            mListener.onResetClientPasswordSuccess(mEmail);
        } else if (result != null && result.getError() != null) {
            mListener.onResetClientPasswordFail(mEmail, result.getError().getCode(), result.getError().getMessage());
        } else {
            // Also reached when the task produced no response at all.
            mListener.onResetClientPasswordFail(mEmail, null, null);
        }
    }
}
