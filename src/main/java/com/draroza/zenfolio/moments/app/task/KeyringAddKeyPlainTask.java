/*
 * Adds a key for a realm id to a keyring using a plain password, and returns the response's result
 * string to an optional listener as its keyring argument. The raw response goes to onPostExecute.
 * There the outcome becomes success, a fail with the server's code and message, or a fail with
 * E_UNSPECIFIEDERROR and an empty message when the result is null. When the listener is null,
 * every callback is skipped.
 */
package com.draroza.zenfolio.moments.app.task;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.web.ZenfolioClient;

public class KeyringAddKeyPlainTask extends BaseZenfolioTask<Void, Void, ZenfolioResponse<String>>     {


    private final ZenfolioClient mZenfolioClient;
    private final OnKeyringAddKeyPlainTaskListener mListener;
    private final String mKeyring;
    private final long mRealmId;
    private final String mPassword;

    public KeyringAddKeyPlainTask(ZenfolioClient zenfolioClient, String keyring, long realmId, String password, OnKeyringAddKeyPlainTaskListener listener) {
        this.mZenfolioClient = zenfolioClient;
        this.mListener = listener;
        this.mKeyring = keyring;
        this.mRealmId = realmId;
        this.mPassword = password;
    }

    @Override
    protected void onPreExecute() {
        // The listener is optional; both lifecycle hooks check it before calling.
        if (mListener != null) {
            mListener.onKeyringAddKeyPlainStarted(mKeyring, mRealmId, mPassword);
        }
    }

    @Override
    protected ZenfolioResponse<String> doInBackgroundInternal(Void... params) throws ZenfolioClient.NotAuthenticatedException {
        // Keyring, realm id and password are forwarded unchanged to the client.
        return mZenfolioClient.keyringAddKeyPlain(mKeyring, mRealmId, mPassword);
    }

    @Override
    protected void onPostExecute(ZenfolioResponse<String> result) {
        if (mListener != null) {
            if (result != null && result.getError() == null) {
                mListener.onKeyringAddKeyPlainSuccess(result.getResult());
            } else if (result != null) {
                mListener.onKeyringAddKeyPlainFail(result.getError().getCode(), result.getError().getMessage());
            } else {
                // A null result comes from a null response or a caught NotAuthenticatedException.
                // The listener still gets a non-null code and a non-null empty message, not nulls.
                mListener.onKeyringAddKeyPlainFail(ErrorCode.E_UNSPECIFIEDERROR,"");
            }
        }
    }


    public interface OnKeyringAddKeyPlainTaskListener {
        public abstract void onKeyringAddKeyPlainStarted( String keyring, long realmId, String password);
        public abstract void onKeyringAddKeyPlainSuccess(String keyring);
        public abstract void onKeyringAddKeyPlainFail(ErrorCode errorCode, String errorMessage);
    }
}
