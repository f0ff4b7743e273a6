/*
 * Queues photo and video downloads with the Android DownloadManager and keeps the download records
 * of DownloaderBase in step with it. submitDownloads builds a request for each photo in
 * createDownload and enqueues it. It then re-keys the download under the manager's id and starts a
 * one-second poll on mHandler, which copies byte counts into each unfinished download and tells
 * listeners. DownloadBroadcastReceiver handles the manager's completion broadcast, sets COMPLETED
 * or ERROR, and triggers a save. restoreDownloads rebuilds saved downloads from JSON for load, and
 * the cancel and retry methods keep mDownloadMap and the poll consistent with the manager's ids.
 */
package com.draroza.zenfolio.moments.app.core;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.ZenfolioMomentsApplication;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloaderAndroidImpl extends DownloaderBase {
    private final Context mContext;
    private final Config mConfig;
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * this downloader. The poll therefore runs on that thread, and construction needs a thread
     * that has a Looper.
     */
    private final Handler mHandler = new Handler();
    private final DownloadManager mDownloadManager;
    private final Runnable mRefreshDownloadsCallback;

    public DownloaderAndroidImpl(Context context, Config config) {
        super(context);
        mConfig = config;
        mContext = context;
        mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        //polls the download manager for progress every second while there are unfinished downloads
        mRefreshDownloadsCallback = new Runnable() {
            @Override
            public void run() {
                DownloadManager.Query query = new DownloadManager.Query();
                List<Long> ids = new ArrayList<Long>();
                // ERROR downloads count as unfinished too, so the poll keeps running while any
                // download is PENDING or ERROR. It stops only when every download is COMPLETED or
                // the list is empty.
                for (DownloadObject download : mDownloadListFlat) {
                    if (download.getState() != DownloadObject.State.COMPLETED) {
                        ids.add(download.getId());
                    }
                }
                // With no unfinished download nothing is queried and the repost below is skipped,
                // so the poll loop ends until something posts it again.
                if (ids.size() > 0) {
                    //convert list of Longs to array of primitive long
                    long[] idArray = new long[ids.size()];
                    for (int i = 0; i < ids.size(); i++) {
                        idArray[i] = ids.get(i).longValue();
                    }

                    query.setFilterById(idArray);
                    Cursor c = null;
                    // The try/finally closes the cursor even if a column read or the cast below
                    // throws.
                    try {
                        c = mDownloadManager.query(query);

                        while (c.moveToNext()) {
                            int bytesDownloaded = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            int bytesTotal = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            long id = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_ID));
                            String localFile = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                            // Rows come only for the filtered ids, which were read from the
                            // download objects themselves, so each row maps back through
                            // mDownloadMap.
                            DownloadObjectImpl download = (DownloadObjectImpl) getDownloadObject(id);
                            // A negative count from the manager is stored as 0; for example, -1
                            // for a total that is not yet known becomes 0.
                            download.setDownloadedBytes(bytesDownloaded > 0 ? bytesDownloaded : 0);
                            download.setTotal(bytesTotal > 0 ? bytesTotal : 0);
                            if (localFile != null) {
                                download.setDownloadedFile(new File(localFile));
                            }
                        }
                    } finally {
                        if (c != null)
                            c.close();
                    }
                    // Listeners get one progress call per poll, after all rows have been applied.
                    notifyDownloadProgress();

                    // Reposts itself, which gives a loop of about one query per second for as long
                    // as unfinished downloads remain.
                    mHandler.postDelayed(mRefreshDownloadsCallback, 1000);
                }
            }
        };
    }


    /**
     * Builds and enqueues one download but does not add it to the lists or notify listeners;
     * submitDownloads does that once for the whole batch.
     */
    public DownloadObjectImpl submitDownload(Photo photo, ThumbnailType thumbnailType, String setTitle, long setId, Map<String, String> params, Map<String, String> headers) {
        DownloadObjectImpl download = createDownload(photo, thumbnailType, setTitle, setId, params, headers);

        //finaly enqueue our request for download
        long id = mDownloadManager.enqueue(download.mRequest);

        // This overwrites the photo id set in createDownload. The DownloadManager id must be the
        // final id, because mDownloadMap, the one-second poll and DownloadBroadcastReceiver all
        // look downloads up by it.
        download.setId(id);
        //to query our downloads
        DownloadManager.Query query = new DownloadManager.Query();
        // The query kept on the download is filtered to its own manager id.
        query.setFilterById(id);
        download.setQuery(query);

        return download;
    }

    /**
     * Builds the download of a photo and its request; nothing is enqueued.
     */
    @SuppressLint("NewApi")
    private DownloadObjectImpl createDownload(Photo photo, ThumbnailType thumbnailType, String setTitle, long setId, Map<String, String> params, Map<String, String> headers) {
        // Photos are fetched at the requested thumbnail size; videos always use the original URL.
        String uriStr;
        if (!photo.isVideo()) {
            uriStr = ImageHelper.getThumbnailPhotoUri(photo, thumbnailType);
        } else {
            uriStr = photo.getOriginalUrl();
        }
        Uri uri = Uri.parse(uriStr);
        String fileName = photo.getFileName();
        //append http requet parameters to the uri
        if (params != null && !params.isEmpty()) {
            Uri.Builder uriBuilder = uri.buildUpon();
            for (Map.Entry<String, String> p : params.entrySet()) {
                uriBuilder.appendQueryParameter(p.getKey(), p.getValue());
            }
            uri = uriBuilder.build();
        }
        DownloadManager.Request request = new DownloadManager.Request(uri);

        // Wi-Fi only when the config asks for it, otherwise mobile or Wi-Fi; roaming is never
        // allowed.
        request.setAllowedNetworkTypes(mConfig.getDownloadOverWIFIOnly() ? DownloadManager.Request.NETWORK_WIFI : DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);

        //set title and description shown in download notification
        request.setTitle(fileName);
        request.setDescription(fileName);

        //set destination
        File downloadedFile = getDownloadFile(setTitle, fileName);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, setTitle + "/" + fileName);

        // Creates the set's folder, e.g. Downloads/<setTitle>, so the manager can write the file
        // into it.
        downloadedFile.getParentFile().mkdirs();

        //in android >= HONEYCOMB we can specify if we want that the file should get scanned and show up in gallery automaticaly
        //also we can set if we want a notification of finished download
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        //ensures that the photos are visible in the system Downloads UI
        request.setVisibleInDownloadsUi(true);

        //set headers
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.addRequestHeader(header.getKey(), header.getValue());
            }
        }

        // The object carries the photo id until a caller replaces it with a DownloadManager id.
        // The request is kept so retryDownload can enqueue it again.
        DownloadObjectImpl download = new DownloadObjectImpl();
        download.setDownloadUri(uri);
        download.setHeaders(headers);
        download.setParams(params);
        download.setId(photo.getId());
        download.setPhoto(photo);
        download.setSetId(setId);
        download.setSetTitle(setTitle);
        download.setThumbnailType(thumbnailType);
        download.setDownloadedFile(downloadedFile);
        download.setRequest(request);

        return download;
    }

    /**
     * Saved downloads are built again from what they were for, under their DownloadManager ids;
     * polling resumes for the unfinished ones.
     */
    @Override
    protected DownloadObject[] restoreDownloads(String downloadListFlat) {
        // Gson skips the transient fields, so the file, URI, request and query come back null.
        // createDownload rebuilds them from the saved photo, set and maps without enqueueing
        // anything, and the saved manager id is put back in place of the photo id.
        DownloadObjectImpl[] saved = new Gson().fromJson(downloadListFlat, DownloadObjectImpl[].class);
        DownloadObject[] result = new DownloadObject[saved.length];
        for (int i = 0; i < saved.length; i++) {
            // This also re-runs the path check and the folder creation for each saved entry.
            DownloadObjectImpl download = createDownload(saved[i].mPhoto, saved[i].mThumbnailType, saved[i].mSetTitle,
                    saved[i].mSetId, saved[i].mParams, saved[i].mHeaders);
            download.setId(saved[i].mId);
            download.setState(saved[i].mState);
            download.setTotal(saved[i].mTotalBytes);
            download.setDownloadedBytes(saved[i].mDownloadedBytes);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(saved[i].mId);
            download.setQuery(query);
            result[i] = download;
        }
        // Posted unconditionally; if every restored download is COMPLETED, the first run finds no
        // ids and stops.
        mHandler.post(mRefreshDownloadsCallback);
        return result;
    }

    /**
     * Resolves setTitle/fileName under the public Downloads directory and compares canonical
     * paths, so ".." steps are resolved before the check. For example, setTitle "../x" resolves to
     * a sibling of Downloads and is rejected. The trailing separator in basePath keeps a sibling
     * such as Downloads2 from passing the prefix test.
     */
    private File getDownloadFile(String setTitle, String fileName) {
        File baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(baseDir, setTitle + "/" + fileName);
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(basePath)) {
                throw new IllegalArgumentException("Download path is outside of the downloads directory: " + file);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot resolve download path: " + file, e);
        }
        return file;
    }

    @Override
    public DownloadObject[] submitDownloads(Photo[] photos, long setId, String setTitle, ThumbnailType thumbnailType, Map<String, String> params, Map<String, String> headers) {
        // Each photo is enqueued in turn and the array keeps the input order. Registration with
        // the base lists and the started notification happen once, after all photos are enqueued.
        DownloadObject[] result = new DownloadObject[photos.length];
        int i = 0;
        for (Photo photo : photos) {
            DownloadObjectImpl download = submitDownload(photo, thumbnailType, setTitle, setId, params, headers);
            result[i++] = download;
        }

        addDownloadObjects(result);
        notifyDownloadStarted(result);

        // Starts the poll unless hasMessages(0) reports a pending message, to avoid a second poll
        // loop next to one already running.
        if (!mHandler.hasMessages(0)) {
            mHandler.post(mRefreshDownloadsCallback);
        }

        return result;
    }

    @Override
    public boolean isPhotoDownloaded(String setTitle, Photo photo, ThumbnailType thumbnailType) {
        // True whenever the target file exists, whatever the download's state; the thumbnail type
        // does not change the path checked.
        File downloadedFile = getDownloadFile(setTitle, photo.getFileName());
        return downloadedFile.exists();
    }

    @Override
    public boolean cancelDownload(DownloadObject download) {
        // A COMPLETED download is not removed from DownloadManager, whose remove also deletes the
        // downloaded file. Cancelling a finished download therefore only drops it from these lists
        // and keeps the file.
        if (download.getState() != DownloadObject.State.COMPLETED) {
            download.cancelDownload();
        }
        boolean result = removeDownloadObject(download);
        // Stops the poll once the last download is gone.
        if (getDownloadCount() == 0)
            mHandler.removeCallbacks(mRefreshDownloadsCallback);

        return result;
    }

    @Override
    public boolean cancelDownloads(List<DownloadObject> downloads) {
        // Unlike cancelDownload, every listed download is removed from DownloadManager, COMPLETED
        // ones included.
        for (DownloadObject download : downloads) {
            download.cancelDownload();
        }
        boolean result = removeDownloadObjects(downloads);
        if (getDownloadCount() == 0)
            mHandler.removeCallbacks(mRefreshDownloadsCallback);

        return result;
    }

    @Override
    public boolean cancelAll() {
        // Every download is removed from the manager. The collections are then cleared directly
        // rather than through removeDownloadObjects, so saving happens here and listeners get a
        // progress call instead of a list-change call.
        for (DownloadObject download : mDownloadListFlat) {
            download.cancelDownload();
        }
        mDownloadListFlat.clear();
        mDownloadListTree.clear();
        mDownloadMap.clear();
        mDownload2SetMap.clear();
        mSetTitleMap.clear();
        save();

        // The count is always 0 after the clears above, so the poll is always stopped.
        if (getDownloadCount() == 0)
            mHandler.removeCallbacks(mRefreshDownloadsCallback);

        notifyDownloadProgress();

        return true;
    }

    @Override
    public void retryDownload(DownloadObject download) {
        // Only ERROR downloads are retried; other states are ignored.
        if (download.getState() == DownloadObject.State.ERROR) {
            long id = download.getId();
            long newId = download.retryDownload();
            // retryDownload gives the object a new manager id, so the map is re-keyed; without
            // this the poll and the completion receiver would not find the download. The per-set
            // lists hold the object itself and need no change.
            mDownloadMap.remove(id);
            mDownloadMap.put(newId, download);
            // Persists the new id so a later restore uses it.
            save();

            if (!mHandler.hasMessages(0)) {
                mHandler.post(mRefreshDownloadsCallback);
            }
        }
    }

    /**
     * Per-download state. It starts PENDING, a retry sets it back to PENDING, and only
     * DownloadBroadcastReceiver moves it to COMPLETED or ERROR.
     */
    private final class DownloadObjectImpl implements DownloadObject {
        /**
         * Holds the photo id after createDownload and the DownloadManager id after submit, restore
         * or retry; it is the key in mDownloadMap.
         */
        private long mId;
        private Photo mPhoto;
        private long mTotalBytes;
        private long mDownloadedBytes;
        private String mSetTitle;
        private long mSetId;
        // Rebuilt, not saved.
        private transient File mDownloadedFile;
        private transient Uri mUri;
        private State mState = State.PENDING;
        private Map<String, String> mHeaders;
        private Map<String, String> mParams;
        /**
         * Kept so retryDownload can enqueue the same request again; after a restore it is the
         * rebuilt request.
         */
        private transient DownloadManager.Request mRequest;
        private transient DownloadManager.Query mQuery;
        private ThumbnailType mThumbnailType;

        public void setTotal(long total) {
            mTotalBytes = total;
        }

        public void setDownloadedBytes(long downloadedBytes) {
            mDownloadedBytes = downloadedBytes;
        }

        @Override
        public long getId() {
            return mId;
        }

        @Override
        public long getTotal() {
            return mTotalBytes;
        }

        @Override
        public long getDownloadedBytes() {
            return mDownloadedBytes;
        }

        @Override
        public String getFileName() {
            return mPhoto.getFileName();
        }

        @Override
        public Photo getPhoto() {
            return mPhoto;
        }

        @Override
        public File getDownloadedFile() {
            return mDownloadedFile;
        }

        @Override
        public Uri getDownloadUri() {
            return mUri;
        }

        public void setDownloadUri(Uri uri) {
            mUri = uri;
        }


        @Override
        public State getState() {
            return mState;
        }

        void setState(State state) {
            mState = state;
        }

        private void setId(long id) {
            mId = id;
        }

        public void setDownloadedFile(File downloadedFile) {
            mDownloadedFile = downloadedFile;
        }

        @Override
        public boolean cancelDownload() {
            // Removes by the current manager id. Returns true when the manager removed at least
            // one entry and false if it no longer knew the id.
            int affectedRows = mDownloadManager.remove(mId);
            return affectedRows > 0;
        }

        @Override
        public long retryDownload() {
            mDownloadManager.remove(mId);
            // The same request is queued again under a new id, which is returned so the caller can
            // re-key. The byte counts are left as they were.
            mId = mDownloadManager.enqueue(mRequest);
            mState = State.PENDING;
            return mId;
        }


        public void setHeaders(Map<String, String> headers) {
            mHeaders = headers;
        }

        public void setParams(Map<String, String> params) {
            mParams = params;
        }

        public Map<String, String> getHeaders() {
            return mHeaders;
        }

        public Map<String, String> getParams() {
            return mParams;
        }

        public void setPhoto(Photo photo) {
            mPhoto = photo;
        }

        public void setSetId(long setId) {
            mSetId = setId;
        }

        public void setSetTitle(String setTitle) {
            mSetTitle = setTitle;
        }

        public void setThumbnailType(ThumbnailType thumbnailType) {
            mThumbnailType = thumbnailType;
        }

        public ThumbnailType getThumbnailType() {
            return mThumbnailType;
        }

        @Override
        public String getSetTitle() {
            return mSetTitle;
        }

        @Override
        public long getSetId() {
            return mSetId;
        }

        public void setQuery(DownloadManager.Query query) {
            mQuery = query;
        }

        public void setRequest(DownloadManager.Request request) {
            mRequest = request;
        }
    }

    /**
     * Static, so it can be created apart from the downloader; it reaches the live downloader
     * through the application object.
     */
    public static class DownloadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // check if the broadcast message is a finished download
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // -1 when the extra is missing. That id, or any id not in mDownloadMap (such as
                // one already cancelled here), gives null and is ignored.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // The casts assume the application is ZenfolioMomentsApplication and that its
                // downloader is this class.
                DownloaderAndroidImpl downloader = (DownloaderAndroidImpl) ((ZenfolioMomentsApplication) context.getApplicationContext()).getDownloader();
                DownloadObjectImpl download = (DownloadObjectImpl) downloader.getDownloadObject(id);
                if (download != null) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(id);
                    Cursor c = null;
                    c = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(query);
                    // No row means the manager no longer has the download, and the state is then
                    // left unchanged.
                    if (c.moveToFirst()) {
                        int total = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        //update the state of our download
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = c.getInt(columnIndex);
                        // Any status other than STATUS_SUCCESSFUL, e.g. STATUS_FAILED, marks the
                        // download ERROR, which makes it eligible for retryDownload.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            download.setState(DownloadObject.State.COMPLETED);
                        } else {
                            int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
                            int reason = c.getInt(columnReason);
                            download.setState(DownloadObject.State.ERROR);
                        }
                        // Downloaded bytes are set to the total so the progress reads complete for
                        // both outcomes.
                        download.setTotal(total);
                        download.setDownloadedBytes(total);
                    }
                    c.close();

                    // Runs for every known download whatever the outcome; its save() persists the
                    // new state.
                    downloader.notifyDownloadSuccess(download);
                }
            }
        }
    }

}
