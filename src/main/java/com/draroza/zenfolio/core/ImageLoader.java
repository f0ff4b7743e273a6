package com.draroza.zenfolio.core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.draroza.zenfolio.model.dto.Photo;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Loads remote images into views with an optional shape transform, size limits and caching, and
 * manages that cache and the request headers.
 */
public interface ImageLoader {

    public interface ImageContainer {
        /**
         * Returns the bitmap associated with the request url
         */
        Bitmap getBitmap();
    }

    /**
     * Reports one load: success with the container holding the bitmap, or an error with no
     * details.
     */
    public interface ImageLoaderListener {

        void onImageLoadSuccess(ImageContainer imageContainer);

        void onImageLoadError();
    }

    /**
     * Source of request headers, registered through setRequestHeaderSetCallback.
     */
    public interface OnRequestHeaderSetListener {

        public Map<String, String> getRequestHeaders();
    }

    void loadImage(Uri uri, ImageView imageView,
            int defaultImageResId, Object refferer, Transform transform);

    void loadImage(Uri uri, ImageView imageView, Object refferer,
            Transform transformType);

    void loadImage(Uri uri, ImageView imageView, Object refferer,
            Transform transformType, ImageLoaderListener listener);

    void loadImage(Uri uri, ImageView imageView, Object refferer,
            Transform transform, int maxWidth, int maxHeight, ImageLoaderListener listener);

    void loadImage(Uri uri, ImageView imageView,
            Object refferer, Transform transform, int maxWidth, int maxHeight, boolean shouldCache,
            ImageLoaderListener listener);

    /**
     * In this overload shouldCache comes before transform, unlike the overload above.
     */
    void loadImage(Uri uri, ImageView imageView, Object refferer, boolean shouldCache,
            Transform transform, int width, int height);

    /**
     * Cancels the request for the given imageview
     */
    void cancelRequest(ImageView imageView);

    /**
     * Clears all memory cache
     */
    void clearCache();

    /**
     * Cancels all the requests associated with the given request tag.
     */
    void cancelLoad(Object requestTag);

    /**
     * Pauses execution of request associated with requestTag
     */
    void pauseLoad(Object requestTag);

    /**
     * Resumes execution of request associated with requestTag
     */
    void resumeLoad(Object requestTag);

    /**
     * Requests image to be download and cache
     */
    void loadImage(Uri uri, boolean shouldCache);

    void addRequestHeader(String headerName, String headerValue);

    boolean isInCache(String uri);

    void removeFromCache(List<String> uriList);

    File getPermanentFileForUrl(String url);

    void setRequestHeaderSetCallback(OnRequestHeaderSetListener requestHeaderSetCallback);

    /**
     * Both lookups take a size because one photo is fetched at several ThumbnailType sizes.
     */
    File getCacheFile(Photo photo, ThumbnailType thumbnailType);

    File getDownloadFile(String albumPath, Photo photo, ThumbnailType thumbnailType);

    /**
     * Shape applied to the loaded bitmap; NONE leaves it unchanged.
     */
    public enum Transform {
        NONE,
        CIRCLE
    }
}
