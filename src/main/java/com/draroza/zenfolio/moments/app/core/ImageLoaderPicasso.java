/*
 * Adapts a Picasso instance to the app's ImageLoader interface, optionally downloading through a
 * supplied OkHttp client whose disk cache it also manages. Every loadImage overload funnels
 * through the eight-argument loadImage into the nine-argument one, which builds requests with
 * prepareRequest and hands them to into(), where each either loads into a view or only fetches
 * into the caches. Each load first tries the caches alone and, if that fails, retries from the
 * network while skipping the disk cache. Clearing and removal act on Picasso's memory cache and,
 * when the client has one, on the OkHttp disk cache; pause, resume and cancel go straight to
 * Picasso by tag or view.
 */
package com.draroza.zenfolio.moments.app.core;

import android.content.Context;
import android.net.Uri;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.Photo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class ImageLoaderPicasso implements ImageLoader {

    private final Context mContext;
    private final Picasso mPicasso;
    /**
     * Disk cache taken from the client; null when no client was given or the client has no cache,
     * and then only Picasso's memory cache is affected by clearCache and removeFromCache.
     */
    private final Cache mCache;

    public ImageLoaderPicasso(Context context, OkHttpClient okHttpClient) {
        mContext = context;

        Picasso.Builder builder = new Picasso.Builder(mContext);
        // Without a client Picasso keeps its default downloader, and mCache stays null below.
        if (okHttpClient != null) {
            builder.downloader(new OkHttp3Downloader(okHttpClient));
        }

        builder.loggingEnabled(false);
        // This global listener receives every failed request; per-request outcomes still reach the
        // Callback passed in loadImage.
        builder.listener((picasso, uri, exception) -> {
            // load failures are ignored
        });

        mPicasso = builder.build();
        mCache = okHttpClient != null ? okHttpClient.cache() : null;
    }

    @Override
    public void loadImage(Uri url, boolean download, boolean refreshCache) {
        // With no view, into() uses fetch(), so this call only warms the caches for later loads
        // into views.
        loadImage(url, null, null, download, -1, -1, refreshCache, null);
    }

    @Override
    public void loadImage(Uri url, ImageView imageView, boolean download) {
        loadImage(url, imageView, null, download, -1, -1, false, null);
    }

    @Override
    public void loadImage(Uri url, ImageView imageView, int placeholderResId, boolean download) {
        loadImage(url, imageView, null, download, placeholderResId, -1, false, null);
    }

    @Override
    public void loadImage(Uri url, ImageView imageView, boolean refreshCache, boolean download, ImageLoaderListener imageLoaderListener) {
        loadImage(url, imageView, null, refreshCache, -1, -1, false, imageLoaderListener);
    }

    @Override
    public void loadImage(Uri url, boolean download, ImageLoaderListener imageLoaderListener) {
        loadImage(url, null, null, download, -1, -1, false, imageLoaderListener);
    }

    @Override
    public void loadImage(Uri url, ImageView imageView, Object tag, boolean download, int placeHolderId, int errorPlaceHolderId) {
        loadImage(url, imageView, null, download, placeHolderId, errorPlaceHolderId, false, null);
    }

    @Override
    public void loadImage(Uri url, ImageView imageView, boolean download, int placeHolderId, int errorPlaceHolderId, ImageLoaderListener imageLoaderListener) {
        loadImage(url, imageView, null, download, placeHolderId, errorPlaceHolderId, false, imageLoaderListener);
    }

    /**
     * Two-stage load: the first request has NetworkPolicy.OFFLINE, so Picasso answers only from
     * its caches, and its onError starts a second request with NetworkPolicy.NO_CACHE, which skips
     * the disk cache and goes to the network. The listener hears at most one outcome: success from
     * either stage, or an error only after both stages fail.
     */
    void loadImage(final Uri url, final ImageView imageView, final Object tag, final boolean download, final int placeHolderId, final int errorPlaceHolderId,
                   final boolean refreshCache, final ImageLoaderListener imageLoaderListener, final boolean offlineMode) {
        final RequestCreator requestCreator = prepareRequest(url, imageView, tag, download, placeHolderId, errorPlaceHolderId, refreshCache);
        requestCreator.networkPolicy(NetworkPolicy.OFFLINE);
        into(requestCreator, imageView, new Callback() {
            @Override
            public void onSuccess() {
                if (imageLoaderListener != null) {
                    // The listener gets null as its argument, not the loaded image.
                    imageLoaderListener.onImageLoadSuccess(null);
                }
            }

            @Override
            public void onError() {
                // A fresh request is built for the retry so the OFFLINE flag set on the first one
                // is not combined with NO_CACHE.
                RequestCreator networkRequest = prepareRequest(url, imageView, tag, download, placeHolderId, errorPlaceHolderId, refreshCache);
                networkRequest.networkPolicy(NetworkPolicy.NO_CACHE);
                into(networkRequest, imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (imageLoaderListener != null) {
                            imageLoaderListener.onImageLoadSuccess(null);
                        }
                    }

                    @Override
                    public void onError() {
                        if (imageLoaderListener != null) {
                            // Reached only after both the cache-only attempt and the network
                            // attempt have failed.
                            imageLoaderListener.onImageLoadError();
                        }
                    }
                });
            }
        });
    }

    /**
     * A request with a view loads into it; one without a view only fetches the image into the
     * caches.
     */
    private static void into(RequestCreator requestCreator, ImageView imageView, Callback callback) {
        if (imageView != null) {
            requestCreator.into(imageView, callback);
        } else {
            requestCreator.fetch(callback);
        }
    }

    /**
     * Shared request setup. fit() waits for the target view's size, so it is set only when there is
     * a view; fetch() without a view rejects it. Ids of zero or less, such as the -1 passed by the
     * overloads, mean no placeholder.
     */
    private RequestCreator prepareRequest(final Uri url, final ImageView imageView, final Object tag, final boolean download, final int placeHolderId, final int errorPlaceHolderId, final boolean refreshCache) {
        final RequestCreator requestCreator = mPicasso.load(url);
        if (imageView != null) {
            // centerInside scales the image to lie wholly within the view's bounds without
            // cropping.
            requestCreator.fit().centerInside();
        }
        if (tag != null) {
            // The tag groups requests so pauseLoad, resumeLoad and cancelLoad can act on all of
            // them at once.
            requestCreator.tag(tag);
        }
        if (placeHolderId > 0) {
            requestCreator.placeholder(placeHolderId);
        }
        if (errorPlaceHolderId > 0) {
            requestCreator.error(errorPlaceHolderId);
        }
        if (refreshCache) {
            // Picasso then neither reads nor stores this result in its memory cache, so a refresh
            // bypasses a stale in-memory copy.
            requestCreator.skipMemoryCache();
        }
        return requestCreator;
    }

    @Override
    public void loadImage(Uri url, ImageView imageView, Object tag, boolean download, int placeHolderId, int errorPlaceHolderId, boolean refreshCache, ImageLoaderListener imageLoaderListener) {
        loadImage(url, imageView, tag, download, placeHolderId, errorPlaceHolderId, refreshCache, imageLoaderListener, false);
    }

    @Override
    public void clearCache() {
        // Picasso's side is cleared first, then the OkHttp disk cache when there is one; an
        // IOException from eviction is swallowed, so clearCache never throws it.
        PicassoTools.clearCache(mPicasso);
        if (mCache != null) {
            try {
                mCache.evictAll();
            } catch (final IOException ignore) {
                // ignore
            }
        }
    }

    @Override
    public void removeFromCache(final List<String> urls) {
        // urls must be non-null. Each url is dropped from Picasso's memory cache first, then
        // matching entries are removed from the OkHttp disk cache.
        for (final String url : urls) {
            mPicasso.invalidate(url);
        }
        if (mCache == null) {
            return;
        }
        try {
            // Cache.urls() walks the disk cache entries and iterator.remove() evicts the current
            // one. Matching is exact string equality, so a url differing only in letter case stays
            // cached.
            final Iterator<String> iterator = mCache.urls();
            while (iterator.hasNext()) {
                if (urls.contains(iterator.next())) {
                    iterator.remove();
                }
            }
        } catch (final IOException ex) {
            // ignore
        }
    }

    @Override
    public void cancelDownload(ImageView imageView) {
        // A Target stored as the view's tag is cancelled in place of the view; otherwise the
        // request bound to the view itself is cancelled.
        final Object o = imageView.getTag();
        if (o != null && o instanceof Target) {
            mPicasso.cancelRequest((Target) o);
        } else {
            mPicasso.cancelRequest(imageView);
        }
    }

    @Override
    public void pauseLoad(Object tag) {
        // The tag is the same object given to loadImage and set on requests by prepareRequest.
        mPicasso.pauseTag(tag);
    }

    @Override
    public void resumeLoad(Object tag) {
        mPicasso.resumeTag(tag);
    }

    @Override
    public void cancelLoad(Object tag) {
        mPicasso.cancelTag(tag);
    }

    @Override
    public void invalidateCache(final Uri url) {
        // Invalidates only Picasso's memory cache entry; unlike removeFromCache, the OkHttp disk
        // cache keeps the response.
        mPicasso.invalidate(url);
    }

    @Override
    public AbsListView.OnScrollListener createOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        // Returns the given listener unchanged; no scroll-based pausing is added.
        return onScrollListener;
    }

    @Override
    public boolean isInCache(String url) {
        return false;
    }

    @Override
    public File getCacheFile(Photo photo, ThumbnailType size) {
        return null;
    }

    @Override
    public File getDownloadFile(String setTitle, Photo photo, ThumbnailType size) {
        return null;
    }
}
