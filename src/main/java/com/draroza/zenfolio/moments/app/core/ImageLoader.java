/*
 * Declares loading images from URIs into image views or listener callbacks, with optional
 * download, placeholder and error resources, and cache refresh. Loads can carry a tag so groups of
 * them can be paused, resumed or cancelled together. A cache can be queried, invalidated or
 * cleared by URL, and local files are resolved for downloaded photos and cached thumbnails.
 */
package com.draroza.zenfolio.moments.app.core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.Photo;

import java.io.File;
import java.util.List;

public interface ImageLoader {

	public interface ImageContainer {
		public Bitmap getBitmap();
	}

	public interface ImageLoaderListener {
		public void onImageLoadSuccess(final ImageContainer response);

		public void onImageLoadError();
	}

	void loadImage(Uri url, boolean download, ImageLoaderListener listener);

	void loadImage(Uri url, boolean download, boolean refreshCache);

	void loadImage(Uri url, ImageView imageView, boolean download);

	/**
	 * Pauses loads started with this tag; resumeLoad restarts them, and cancelLoad drops them.
	 */
	void pauseLoad(Object tag);

	void resumeLoad(Object tag);

	void loadImage(Uri url, ImageView imageView, int placeholderResId,
			boolean download);

	void loadImage(Uri url, ImageView imageView, Object tag, boolean download,
			int placeholderResId, int errorResId);

	void loadImage(Uri url, ImageView imageView, Object tag, boolean download,
			int placeholderResId, int errorResId, boolean refreshCache, ImageLoaderListener listener);

	void loadImage(Uri url, ImageView imageView, boolean download, int placeholderResId,
			int errorResId, ImageLoaderListener listener);

	void clearCache();

	/**
	 * Entries are removed by url, as isInCache and invalidateCache work.
	 */
	void removeFromCache(List<String> urls);

	/**
	 * Cancels by target view, while cancelLoad works by tag.
	 */
	void cancelDownload(ImageView imageView);

	void cancelLoad(Object tag);

	/**
	 * Takes the URL as a string, while invalidateCache takes a Uri.
	 */
	boolean isInCache(String url);

	void loadImage(Uri uri, ImageView imageView, boolean refreshCache,
			boolean download, ImageLoaderListener listener);

	// scroll listener to be used during a massive view loading
	AbsListView.OnScrollListener createOnScrollListener(AbsListView.OnScrollListener baseOnScrollListener);

	/**
	 * Download and cache files are resolved per photo and thumbnail type; the download path also
	 * takes the set title.
	 */
	File getDownloadFile(String setTitle, Photo photo, ThumbnailType type);
	
	/**
	 * Unlike getDownloadFile, the cache path takes no set title.
	 */
	File getCacheFile(Photo photo, ThumbnailType thumbnailType);
	
	void invalidateCache(Uri uri);
	
}
