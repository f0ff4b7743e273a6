/*
 * Runs a text search for photo sets and reports the outcome to a listener. onPreExecute sends the
 * start notice, doInBackgroundInternal passes the constructor values unchanged to searchSetByText,
 * and onPostExecute picks success or fail by whether a result came back. The listener is called
 * with no null check, so it must be non-null.
 */
package com.draroza.zenfolio.moments.app.task;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.PhotoSetResult;
import com.draroza.zenfolio.model.dto.PhotoSetType;
import com.draroza.zenfolio.model.dto.SortOrder;
import com.draroza.zenfolio.web.ZenfolioClient;

public class SearchSetTask extends BaseZenfolioTask<Void, Void, PhotoSetResult> {

    private final ZenfolioClient		mZenfolioClient;
    private final OnSearchSetListener	mListener;
    private final String				mSearchId;
    private final PhotoSetType 			mType;
    private final SortOrder 			mSortOrder;
    private final String 				mQuery;
    /**
     * Paging values go to the client as given; no range check is made here.
     */
    private final int 					mOffset;
    private final int 					mLimit;


    /**
     * Interface definition for a callback to be invoked when a photo set search is started
     * or has completed.
     */
    public interface OnSearchSetListener {
        /**
         * Called before the request is sent.
         */
        void onSearchSetStarted();

        /**
         * Called when the request succeeds.
         */
        void onSearchSetSuccess(PhotoSetResult photoSet);

        /**
         * Called when the request fails.
         */
        void onSearchSetFail();
    }

    public SearchSetTask(ZenfolioClient zenfolioClient, String searchId, PhotoSetType type, SortOrder sortOrder, String query, int offset, int limit, OnSearchSetListener listener) {
        mZenfolioClient = zenfolioClient;
        mListener = listener;
        mSearchId = searchId;
        mType = type;
        mSortOrder = sortOrder;
        mQuery = query;
        mOffset = offset;
        mLimit = limit;
    }

    @Override
    protected void onPreExecute() {
        mListener.onSearchSetStarted();
    }

    @Override
    protected PhotoSetResult doInBackgroundInternal(Void... params) throws ZenfolioClient.NotAuthenticatedException {
        final ZenfolioResponse<PhotoSetResult> response = mZenfolioClient.searchSetByText(mSearchId, mType, mSortOrder, mQuery, mOffset, mLimit);

        // A null response, a response with an error and an error-free response with a null result
        // all return null, so each ends in onSearchSetFail, which carries no error details.
        if (response != null && response.getError() == null) {
            return response.getResult();
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(PhotoSetResult result) {
        // Null is the only failure signal, so the cause of a failure does not reach the listener.
        if (result != null) {
            mListener.onSearchSetSuccess(result);
        } else {
            mListener.onSearchSetFail();
        }
    }
}
