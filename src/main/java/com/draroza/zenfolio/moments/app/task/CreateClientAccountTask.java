/*
 * Creates a client account from scope, full name, email and password in one client call, and hands
 * the raw response to onPostExecute. The required listener hears start, success with the returned
 * string as account key, or fail with the server's error code and message. A null response, or an
 * unauthenticated exception caught by the base class, gives a fail with both values null. Every
 * callback is keyed by the email given to the constructor.
 */
package com.draroza.zenfolio.moments.app.task;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.web.ZenfolioClient;

public class CreateClientAccountTask extends BaseZenfolioTask<Void, Void, ZenfolioResponse<String>> {

    private final ZenfolioClient mZenfolioClient;
    private final OnCreateClientAccountListener mListener;
    private final String mFullName;
    private final String mScope;
    private final String mEmail;
    private final String mPassword;


    public CreateClientAccountTask(ZenfolioClient zenfolioClient, String scope, String fullName, String email, String password, OnCreateClientAccountListener createClientAccountListener) {
        this.mZenfolioClient = zenfolioClient;
        this.mListener = createClientAccountListener;
        this.mFullName = fullName;
        this.mScope = scope;
        this.mEmail = email;
        this.mPassword = password;
    }


    @Override
    protected void onPreExecute() {
        mListener.onCreateClientAccountStarted(mEmail);
    }


    @Override
    protected ZenfolioResponse<String> doInBackgroundInternal(Void... params) throws ZenfolioClient.NotAuthenticatedException {
        // The arguments go in the same order the constructor takes them: scope, full name, email,
        // password.
        return mZenfolioClient.createClientAccount(mScope, mFullName, mEmail, mPassword);
    }


    @Override
    protected void onPostExecute(ZenfolioResponse<String> result) {
        if (result != null && result.getError() == null) {
            // The response's result string is what the listener receives as the account key.
            mListener.onCreateClientAccountSuccess(mEmail, result.getResult());
        } else if (result != null && result.getError() != null) {
            mListener.onCreateClientAccountFail(mEmail, result.getError().getCode(), result.getError().getMessage());
        } else {
            mListener.onCreateClientAccountFail(mEmail, null, null);
        }
    }



    public interface OnCreateClientAccountListener {
        public void onCreateClientAccountStarted(String email);

        public void onCreateClientAccountSuccess(String email, String accountKey);

        public void onCreateClientAccountFail(String email, ErrorCode errorCode, String errorMessage);
    }
}
