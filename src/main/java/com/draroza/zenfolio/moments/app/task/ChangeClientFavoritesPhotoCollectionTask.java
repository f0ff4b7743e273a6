/*
 * Adds and removes photos in one favorites set through a single client call, and reports the
 * outcome to a required listener. The background step folds the Boolean response into Pair(result,
 * null) or Pair(null, error code). It returns null for a null response or when the base class
 * catches an unauthenticated exception. onPostExecute counts only an explicit true as success.
 * Every callback carries the set id the task was built with.
 */
package com.draroza.zenfolio.moments.app.task;

import android.support.v4.util.Pair;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.model.dto.PhotoKey;
import com.draroza.zenfolio.web.ZenfolioClient;

import java.util.List;

public class ChangeClientFavoritesPhotoCollectionTask extends BaseZenfolioTask<Void, Void, Pair<Boolean, ErrorCode>> {

    private final ZenfolioClient mZenfolioClient;
    private final OnChangeClientFavoritesPhotoCollectionListener mListener;
    private final long mFavoritesSetId;
    /**
     * Both lists are stored by reference, not copied, and are handed to the client as they stand
     * when the background step runs.
     */
    private final List<PhotoKey> mPhotoKeysToAdd;
    private final List<PhotoKey> mPhotoKeysToRemove;


    public ChangeClientFavoritesPhotoCollectionTask(ZenfolioClient client, long favoritesSetId, List<PhotoKey> photoKeysToAdd, List<PhotoKey> photoKeysToRemove, OnChangeClientFavoritesPhotoCollectionListener listener) {
        mZenfolioClient = client;
        mListener = listener;
        mFavoritesSetId = favoritesSetId;
        mPhotoKeysToAdd = photoKeysToAdd;
        mPhotoKeysToRemove = photoKeysToRemove;
    }


    @Override
    protected void onPreExecute() {
        // There is no null check here, so a listener must be supplied.
        mListener.onChangeClientFavoritesPhotoCollectionStarted(mFavoritesSetId);
    }


    @Override
    protected Pair<Boolean, ErrorCode> doInBackgroundInternal(Void... params) throws ZenfolioClient.NotAuthenticatedException {
        ZenfolioResponse<Boolean> resp = mZenfolioClient.changeClientFavoritesPhotoCollectionWithPhotoKeys(mFavoritesSetId, mPhotoKeysToAdd, mPhotoKeysToRemove);

        if (resp != null && resp.getError() == null) {
            return Pair.create(resp.getResult(), null);
        } else if (resp != null && resp.getError() != null) {
            // Only the error code is kept; the server's message is dropped.
            return Pair.create(null, resp.getError().getCode());
        } else {
            return null;
        }
    }


    @Override
    protected void onPostExecute(Pair<Boolean, ErrorCode> result) {
        // The comparison unboxes the Boolean. A reply of false with no error falls through to the
        // last branch. For example, Pair(false, null) becomes fail(id, null).
        if (result != null && result.first != null && result.first == true) {
            mListener.onChangeClientFavoritesPhotoCollectionSuccess(mFavoritesSetId);
        } else if (result != null && result.second != null) {
            mListener.onChangeClientFavoritesPhotoCollectionFail(mFavoritesSetId, result.second);
        } else {
            mListener.onChangeClientFavoritesPhotoCollectionFail(mFavoritesSetId, null);
        }
    }

    public interface OnChangeClientFavoritesPhotoCollectionListener {
        void onChangeClientFavoritesPhotoCollectionStarted(long favoritesSetId);

        void onChangeClientFavoritesPhotoCollectionSuccess(long favoritesSetId);

        void onChangeClientFavoritesPhotoCollectionFail(long favoritesSetId, ErrorCode errorCode);
    }
}
