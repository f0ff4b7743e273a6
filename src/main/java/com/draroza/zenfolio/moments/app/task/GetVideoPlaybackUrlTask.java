/*
 * Fetches a playback URL for one video, given its photo id, playback mode and width and height.
 * Success delivers the URL. Every failure collapses into one error callback that carries only the
 * photo id. That covers an error response, a null response, or an unauthenticated exception caught
 * by the base class.
 */
package com.draroza.zenfolio.moments.app.task;

import android.content.Context;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.VideoPlaybackMode;
import com.draroza.zenfolio.web.ZenfolioClient;

public class GetVideoPlaybackUrlTask extends BaseZenfolioTask<Void, Void, ZenfolioResponse<String>> {
    private final long mPhotoId;
    private final VideoPlaybackMode mMode;
    /**
     * Width and height are forwarded unchanged, with no range check here.
     */
    private final int mWidth;
    private final int mHeight;
    private final ZenfolioClient mWebClient;
    private final OnGetVideoPlaybackUrlListener mListener;


    public GetVideoPlaybackUrlTask(long photoId, VideoPlaybackMode mode, int width, int height, Context context, ZenfolioClient zenfolioClient, OnGetVideoPlaybackUrlListener listener) {
        mPhotoId = photoId;
        mMode = mode;
        mWidth = width;
        mHeight = height;
        mWebClient = zenfolioClient;
        mListener = listener;
    }


    @Override
    protected ZenfolioResponse<String> doInBackgroundInternal(Void... params) throws ZenfolioClient.NotAuthenticatedException {
        return mWebClient.getVideoPlaybackUrl(mPhotoId, mMode, mWidth, mHeight);
    }


    @Override
    protected void onPreExecute() {
        // This is called without a null check, so a listener is required.
        mListener.onGetVideoPlaybackUrlStarted(mPhotoId);
    }


    @Override
    protected void onPostExecute(ZenfolioResponse<String> result) {
        if (result != null && result.getError() == null) {
            mListener.onGetVideoPlaybackUrlSuccess(result.getResult());
        } else {
            mListener.onGetVideoPlaybackUrlError(mPhotoId);
        }
    }


    public interface OnGetVideoPlaybackUrlListener {
        void onGetVideoPlaybackUrlStarted(long photoId);

        void onGetVideoPlaybackUrlSuccess(String videoPlaybackUrl);

        void onGetVideoPlaybackUrlError(long photoId);
    }
}
