/*
 * Creates a named favorites set for a photographer login, seeded with the given photo keys, and
 * passes the new set's id to a required listener. The background step maps the response to
 * Pair(id, null), Pair(null, error code), or null when there is no response or authentication
 * failed. onPostExecute then picks success or fail, with a null code for any result that holds
 * neither value.
 */
package com.draroza.zenfolio.moments.app.task;

import android.support.v4.util.Pair;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.model.dto.PhotoKey;
import com.draroza.zenfolio.web.ZenfolioClient;

import java.util.List;

public class CreateFavoritesSetTask extends BaseZenfolioTask<Void, Void, Pair<Long, ErrorCode>> {

    private final ZenfolioClient mZenfolioClient;
    private final OnCreateFavoritesSetListener mListener;
    private final String mName;
    private final String mPhotographerLogin;
    private final List<PhotoKey> mPhotoKeys;


    public CreateFavoritesSetTask(ZenfolioClient client, String name, String photographerLogin, List<PhotoKey> photoKeys, OnCreateFavoritesSetListener listener) {
        mZenfolioClient = client;
        mListener = listener;
        mName = name;
        mPhotographerLogin = photographerLogin;
        // The list is kept by reference and sent to the client as it stands when the background
        // step runs.
        mPhotoKeys = photoKeys;
    }


    @Override
    protected void onPreExecute() {
        mListener.onCreateFavoritesSetStarted();
    }


    @Override
    protected Pair<Long, ErrorCode> doInBackgroundInternal(Void... params) throws ZenfolioClient.NotAuthenticatedException {
        ZenfolioResponse<Long> resp = mZenfolioClient.createFavoritesSetWithPhotoKeys(mName, mPhotographerLogin, mPhotoKeys);

        if (resp != null && resp.getError() == null) {
            return Pair.create(resp.getResult(), null);
        } else if (resp != null && resp.getError() != null) {
            // Only the code is kept, so the listener never sees the server message.
            return Pair.create(null, resp.getError().getCode());
        } else {
            return null;
        }
    }


    @Override
    protected void onPostExecute(Pair<Long, ErrorCode> result) {
        // result.first is a Long unboxed into the listener's long. A no-error response with a null
        // id takes the final branch and fails with a null code.
        if (result != null && result.first != null ) {
            mListener.onCreateFavoritesSetSuccess(result.first);
        } else if (result != null && result.second != null) {
            mListener.onCreateFavoritesSetFail(result.second);
        } else {
            mListener.onCreateFavoritesSetFail(null);
        }
    }

    public interface OnCreateFavoritesSetListener {
        void onCreateFavoritesSetStarted();

        void onCreateFavoritesSetSuccess(long favoritesSetId);

        void onCreateFavoritesSetFail(ErrorCode errorCode);
    }
}
