/*
 * Obtains a download key for the originals of the given photos using a password, and passes the
 * raw response to onPostExecute. The required listener gets start with the photo id array, success
 * with the key string, or error with code and message. A null response, or an unauthenticated
 * exception caught by the base class, is reported as error(null, null).
 */
package com.draroza.zenfolio.moments.app.task;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.web.ZenfolioClient;

public class GetDownloadOriginalKeyTask extends BaseZenfolioTask<Void, Void, ZenfolioResponse<String>> {

    private static final String TAG = GetDownloadOriginalKeyTask.class.getCanonicalName();

    private final OnGetDownloadOriginalKeyListener mListener;
    /**
     * The array is stored by reference, and this same array is handed to the started callback.
     */
    private final long[] mPhotoIds;
    private final ZenfolioClient mWebClient;
    private final String mPassword;


    public GetDownloadOriginalKeyTask(long[] photoIds, String password, ZenfolioClient zenfolioClient, OnGetDownloadOriginalKeyListener listener) {
        mPhotoIds = photoIds;
        mPassword = password;
        mWebClient = zenfolioClient;
        mListener = listener;
    }


    @Override
    protected ZenfolioResponse<String> doInBackgroundInternal(Void... params) throws ZenfolioClient.NotAuthenticatedException {
        // The ids and password are forwarded unchanged; nothing is validated here.
        return mWebClient.getDownloadOriginalKey(mPhotoIds, mPassword);
    }


    @Override
    protected void onPreExecute() {
        mListener.onGetDownloadOriginalKeyStarted(mPhotoIds);
    }


    @Override
    protected void onPostExecute(ZenfolioResponse<String> result) {
        if (result != null && result.getError() == null) {
            mListener.onGetDownloadOriginalKeySuccess(result.getResult());
        } else if (result != null && result.getError() != null) {
            mListener.onGetDownloadOriginalKeyError(result.getError().getCode(), result.getError().getMessage());
        } else {
            mListener.onGetDownloadOriginalKeyError(null, null);
        }
    }


    public interface OnGetDownloadOriginalKeyListener {
        void onGetDownloadOriginalKeyStarted(long[] photoIds);

        void onGetDownloadOriginalKeySuccess(String downloadKey);

        void onGetDownloadOriginalKeyError(ErrorCode code, String message);
    }
}
