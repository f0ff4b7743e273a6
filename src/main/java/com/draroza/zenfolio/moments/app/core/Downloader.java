/*
 * Sets out the contract for a photo download manager that is also a list data source:
 * getItemCount, getItem and getItemId expose its entries by position, laid out as FLAT or TREE.
 * Callers submit photos together with set details and request parameters, and get DownloadObject
 * handles back. These can be retried or cancelled one at a time, as a list, or all at once.
 * Registered OnDownloaderListener instances are told about progress, list changes, starts, errors
 * and successes.
 */
package com.draroza.zenfolio.moments.app.core;

import android.net.Uri;

import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.Photo;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Contract for downloading photos from remote source
 */
public interface Downloader {

    enum StructureType {
        FLAT, TREE
    }

    void registerOnUpdateListener(OnDownloaderListener listener);

    void unregisterOnUpdateListener(OnDownloaderListener listener);

    StructureType getStructureType();

    int getItemCount();

    void load();

    void save();

    Object getItem(int position);

    long getItemId(int position);

    /**
     * Takes query and header maps for each request, along with the set id, title and thumbnail
     * type. Returns handles for tracking the submitted downloads.
     */
    DownloadObject[] submitDownloads(Photo[] photos, long setId, String setTitle, ThumbnailType thumbnailType, Map<String, String> queryParams, Map<String, String> headerParams);

    void retryDownload(DownloadObject downloadObject);

    /**
     * @return true if download is canceled
     */
    boolean cancelDownload(DownloadObject downloadObject);

    boolean cancelAll();

    boolean cancelDownloads(List<Downloader.DownloadObject> items);

    int getPendingDownloadCount();

    int getDownloadCount();

    /**
     * set structure type to FLAT or TREE
     */
    void setStructureType(StructureType structureType);

    boolean isPhotoDownloaded(final String downloadDirectory, final Photo photo, final ThumbnailType thumbnailType);

    /**
     * Progress and start each have two overloads, so an implementation can report either a single
     * item or a whole batch.
     */
    interface OnDownloaderListener {

        void onDownloadProgress();

        void onDownloadProgress(DownloadObject downloadObject);

        void onDownloadListChange();

        void onDownloadStarted(DownloadObject downloadObject);

        void onDownloadStarted(DownloadObject[] downloadObjects);

        void onDownloadError(DownloadObject downloadObject);

        void onDownloadSuccess(DownloadObject downloadObject);
    }

    /**
     * An item model which holds data and state regarding download process
     */
    interface DownloadObject {

        public enum State {PENDING, COMPLETED, ERROR}

        public State getState();

        public long getDownloadedBytes();

        public long getTotal();

        public long getId();

        public Photo getPhoto();

        public File getDownloadedFile();

        public Uri getDownloadUri();

        public long getSetId();

        public String getSetTitle();

        public long retryDownload();

        public boolean cancelDownload();

        public String getFileName();
    }
}
