/*
 * Shares a favorites set by passing its id, its name and the sharer's name, email and message to
 * shareFavoritesSet, then reports start, success or fail with the set id. The outcome travels as a
 * Pair whose first is the call's Void result and whose second is the error code, and onPostExecute
 * reads only second. The listener is called with no null check, so it must be non-null.
 */
package com.draroza.zenfolio.moments.app.task;

import android.support.v4.util.Pair;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.web.ZenfolioClient;

public class ShareFavoritesSetTask extends BaseZenfolioTask<Void, Void, Pair<Void, ErrorCode>> {

    private final ZenfolioClient mZenfolioClient;
    private long mFavoritesSetId;
    private final String mFavoritesSetName;
    private final String mSharerName;
    private final String mSharerEmail;
    private final String mSharerMessage;
    private final OnShareFavoritesSetListener mListener;

    /**
     * Interface definition for a callback to be invoked when share favorites set is started
     * or has completed.
     */
    public interface OnShareFavoritesSetListener {
        /**
         * Called before the share process begins.
         */
        void onShareFavoritesSetStarted(long favoritesSetId);

        /**
         * Called when the share succeeds.
         */
        void onShareFavoritesSetSuccess(long favoritesSetId);

        /**
         * Called when the share fails.
         */
        void onShareFavoritesSetFail(long favoritesSetId, ErrorCode errorCode);
    }

    public ShareFavoritesSetTask(ZenfolioClient zenfolioClient, long favoritesSetId, String favoritesSetName, String sharerName, String sharerEmail, String sharerMessage, OnShareFavoritesSetListener listener) {
        mZenfolioClient = zenfolioClient;
        mListener = listener;
        mFavoritesSetId = favoritesSetId;
        mFavoritesSetName = favoritesSetName;
        mSharerName = sharerName;
        mSharerEmail = sharerEmail;
        mSharerMessage = sharerMessage;
    }

    @Override
    protected void onPreExecute() {
        mListener.onShareFavoritesSetStarted(mFavoritesSetId);
    }

    @Override
    protected Pair<Void, ErrorCode> doInBackgroundInternal(Void... params) throws ZenfolioClient.NotAuthenticatedException {
        ZenfolioResponse<Void> response = mZenfolioClient.shareFavoritesSet(mFavoritesSetId, mFavoritesSetName, mSharerName, mSharerEmail, mSharerMessage);
        if (response != null && response.getError() == null) {
            // first is always null here, since Void has no instance, so success is told apart only
            // by second being null.
            return Pair.create(response.getResult(), null);
        } else if (response != null && response.getError() != null) {
            // Only the error code is kept; the error's message is dropped and never reaches the
            // listener.
            return Pair.create(null, response.getError().getCode());
        } else {
            // A null response gives a null Pair, which onPostExecute reports as a fail with a null
            // code.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Pair<Void, ErrorCode> result) {
        if (result != null && result.second == null) {
            mListener.onShareFavoritesSetSuccess(mFavoritesSetId);
        } else if (result != null && result.second != null) {
            mListener.onShareFavoritesSetFail(mFavoritesSetId, result.second);
        } else {
            mListener.onShareFavoritesSetFail(mFavoritesSetId, null);
        }
    }
}
