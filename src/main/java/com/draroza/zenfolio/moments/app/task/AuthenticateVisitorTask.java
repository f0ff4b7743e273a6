/*
 * Authenticates a visitor with two client calls: first authenticateVisitor with the given key,
 * then getVisitorKey. The outcome goes to an optional listener on the UI thread. onPreExecute
 * announces the start. doInBackgroundInternal packs either a VisitorAuth (token plus returned key)
 * or the server Error into a Pair. onPostExecute turns that Pair into a success or fail callback.
 * A null result becomes a fail with null code and message, whether it comes from a null response,
 * a failed key call or a caught NotAuthenticatedException.
 */
package com.draroza.zenfolio.moments.app.task;

import android.support.v4.util.Pair;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.web.ZenfolioClient;

/**
 * Task intended to authenticate visitor via client identification code and if success return a auth code and a visitor key.
 */
public class AuthenticateVisitorTask extends BaseZenfolioTask<Void, Void, Pair<VisitorAuth, com.draroza.zenfolio.model.dto.Error>> {

    private final ZenfolioClient mZenfolioClient;
    /**
     * This key is sent to authenticateVisitor. On success, the callback carries the key returned
     * by getVisitorKey instead.
     */
    private String mVisitorKey;
    private final OnAuthenticateVisitorListener mListener;


    public AuthenticateVisitorTask(ZenfolioClient client, String visitorKey, OnAuthenticateVisitorListener listener) {
        mZenfolioClient = client;
        mListener = listener;
        mVisitorKey = visitorKey;
    }


    @Override
    protected void onPreExecute() {
        // The listener is optional, and every callback is skipped when it is null.
        if (mListener != null) {
            mListener.onAuthenticateVisitorStarted(mVisitorKey);
        }
    }


    @Override
    protected Pair<VisitorAuth, com.draroza.zenfolio.model.dto.Error> doInBackgroundInternal(Void... params) throws ZenfolioClient.NotAuthenticatedException {
        ZenfolioResponse<String> tokenResp = mZenfolioClient.authenticateVisitor(mVisitorKey);

        if (tokenResp != null && tokenResp.getError() == null) {
            // This second call runs only when the token response carried no error.
            ZenfolioResponse<String> visitorKeyResp = mZenfolioClient.getVisitorKey();

            if (visitorKeyResp != null && visitorKeyResp.getError() == null) {
                VisitorAuth visitorAuth = new VisitorAuth();
                visitorAuth.authToken = tokenResp.getResult();
                visitorAuth.visitorKey = visitorKeyResp.getResult();
                return Pair.create(visitorAuth, null);
            }
        } else if (tokenResp != null && tokenResp.getError() != null) {
            // A token error is returned alongside a null VisitorAuth.
            return Pair.create(null, tokenResp.getError());
        }

        // Reached when the token response is null or the key call fails. The key call's error is
        // dropped, so the listener gets a fail with null code and message.
        return null;
    }


    @Override
    protected void onPostExecute(Pair<VisitorAuth, com.draroza.zenfolio.model.dto.Error> result) {
        if (mListener != null) {
            // For example, Pair(auth, null) gives success with auth.visitorKey and auth.authToken,
            // and Pair(null, err) gives a fail with err's code and message.
            if (result != null && result.first != null) {
                mListener.onAuthenticateVisitorSuccess(result.first.visitorKey, result.first.authToken);
            } else if (result != null && result.second != null) {
                mListener.onAuthenticateVisitorFail(result.second.getCode(), result.second.getMessage());
            } else {
                mListener.onAuthenticateVisitorFail(null, null);
            }
        }
    }


    public interface OnAuthenticateVisitorListener {
        void onAuthenticateVisitorStarted(String visitorKey);

        void onAuthenticateVisitorSuccess(String visitorKey, String authToken);

        void onAuthenticateVisitorFail(ErrorCode errorCode, String errorMessage);
    }
}
