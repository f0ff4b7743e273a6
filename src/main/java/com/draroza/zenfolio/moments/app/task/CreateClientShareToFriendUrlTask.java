/*
 * Requests a share link for a favorites set, read-only or not, and delivers it to a required
 * listener. The background step maps the response to Pair(url, null), Pair(null, error code), or
 * null when there is no response or authentication failed. onPostExecute reports success whenever
 * a URL is present; otherwise it reports a fail with that code or null.
 */
package com.draroza.zenfolio.moments.app.task;

import android.support.v4.util.Pair;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.web.ZenfolioClient;

public class CreateClientShareToFriendUrlTask extends BaseZenfolioTask<Void, Void, Pair<String, ErrorCode>> {

    private final ZenfolioClient mZenfolioClient;
    private final OnCreateClientShareToFriendUrlListener mListener;
    private final boolean mIsReadOnly;
    private final long mFavoritesSetId;


    public CreateClientShareToFriendUrlTask(ZenfolioClient client, long favoritesSetId, boolean isReadOnly, OnCreateClientShareToFriendUrlListener listener) {
        mZenfolioClient = client;
        mListener = listener;
        mFavoritesSetId = favoritesSetId;
        // This flag is passed unchanged to createClientShareToFriendUrl.
        mIsReadOnly = isReadOnly;
    }


    @Override
    protected void onPreExecute() {
        mListener.onCreateClientShareToFriendUrlStarted(mFavoritesSetId);
    }


    @Override
    protected Pair<String, ErrorCode> doInBackgroundInternal(Void... params) throws ZenfolioClient.NotAuthenticatedException {
        ZenfolioResponse<String> resp = mZenfolioClient.createClientShareToFriendUrl(mFavoritesSetId, mIsReadOnly);

        if (resp != null && resp.getError() == null) {
            return Pair.create(resp.getResult(), null);
        } else if (resp != null && resp.getError() != null) {
            // Only the error code survives; the server message is dropped.
            return Pair.create(null, resp.getError().getCode());
        } else {
            // A null response gives the same null result as a NotAuthenticatedException caught by
            // the base class.
            return null;
        }
    }


    @Override
    protected void onPostExecute(Pair<String, ErrorCode> result) {
        // Success needs only a non-null URL. A response with no error but a null result reaches
        // the last branch, for example Pair(null, null) becomes fail(id, null).
        if (result != null && result.first != null) {
            mListener.onCreateClientShareToFriendUrlSuccess(mFavoritesSetId, result.first);
        } else if (result != null && result.second != null) {
            mListener.onCreateClientShareToFriendUrlFail(mFavoritesSetId, result.second);
        } else {
            mListener.onCreateClientShareToFriendUrlFail(mFavoritesSetId, null);
        }
    }


    /**
     * The favoritesSetId passed to these callbacks is the one given to the constructor.
     */
    public interface OnCreateClientShareToFriendUrlListener {
        public void onCreateClientShareToFriendUrlStarted(long favoritesSetId);

        public void onCreateClientShareToFriendUrlSuccess(long favoritesSetId, String url);

        public void onCreateClientShareToFriendUrlFail(long favoritesSetId, ErrorCode errorCode);
    }
}
