/*
 * Keeps the download list in four linked forms: a flat list, an id-keyed map, per-set lists with
 * their titles, and a tree list rebuilt from the per-set lists. The add and remove methods change
 * all of them together, rebuild the tree, save everything to the "Downloader" SharedPreferences
 * and tell the registered listeners. getItem, getItemId and getItemCount read either the flat list
 * or the tree, depending on the structure type. load reads back the flat list and the type and
 * hands the JSON to the subclass's restoreDownloads.
 */
package com.draroza.zenfolio.moments.app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.draroza.zenfolio.model.dto.PhotoSet;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DownloaderBase implements Downloader {
    /**
     * Every tracked download, in the order it was added.
     */
    protected List<DownloadObject> mDownloadListFlat = new ArrayList<DownloadObject>();
    /**
     * For each set, its title string followed by that set's downloads; rebuilt from
     * mDownload2SetMap after every add or remove.
     */
    protected List<Object> mDownloadListTree = new ArrayList<Object>();
    /**
     * Keyed by each download's current id, which for the Android downloader is the DownloadManager
     * id.
     */
    protected Map<Long, DownloadObject> mDownloadMap = new HashMap<Long, DownloadObject>();
    /**
     * Registering the same listener twice has no extra effect, and the order of notification is
     * not defined.
     */
    private final Set<OnDownloaderListener> mListeners = new HashSet<Downloader.OnDownloaderListener>();
    /**
     * Set id to that set's downloads; a set is dropped when its list becomes empty.
     */
    protected Map<Long, List<DownloadObject>> mDownload2SetMap = new HashMap<Long, List<DownloadObject>>();
    /**
     * Set id to title; a later download of the same set overwrites the title.
     */
    protected Map<Long, String> mSetTitleMap = new HashMap<Long, String>();
    private final SharedPreferences mPreferences;
    private StructureType mStructureType = StructureType.FLAT;

    public DownloaderBase(Context context) {
        mPreferences = context.getSharedPreferences("Downloader", Context.MODE_PRIVATE);
    }

    @Override
    public void save() {
        // Writes all six structures with Gson and commits synchronously; the download objects'
        // transient fields are left out.
        Gson gson = new Gson();
        SharedPreferences.Editor editor = mPreferences.edit();


        String downloadListFlatStr = gson.toJson(mDownloadListFlat);
        String downloadListTreeStr = gson.toJson(mDownloadListTree);
        String downloadMapStr = gson.toJson(mDownloadMap);
        String download2SetMapStr = gson.toJson(mDownload2SetMap);
        String setTitleMapStr = gson.toJson(mSetTitleMap);
        String structureTypeStr = gson.toJson(mStructureType);

        editor.putString("downloadListFlat", downloadListFlatStr);
        editor.putString("downloadListTree", downloadListTreeStr);
        editor.putString("downloadMap", downloadMapStr);
        editor.putString("download2SetMap", download2SetMapStr);
        editor.putString("setTitleMap", setTitleMapStr);
        editor.putString("structureType", structureTypeStr);
        editor.commit();
    }

    @Override
    public void load() {
        Gson gson = new Gson();

        // Only the flat list and the structure type are read; the other saved keys are not used
        // here.
        String downloadListFlatStr = mPreferences.getString("downloadListFlat", null);
        String structureTypeStr = mPreferences.getString("structureType", null);
        // Nothing saved yet.
        if (downloadListFlatStr == null) {
            return;
        }
        mStructureType = gson.fromJson(structureTypeStr, mStructureType.getClass());
        // The tree, the maps and the set titles are rebuilt from the flat list.
        addDownloadObjects(restoreDownloads(downloadListFlatStr));
    }

    /**
     * The downloads of a saved flat list (JSON), as live download objects.
     */
    protected abstract DownloadObject[] restoreDownloads(String downloadListFlat);


    @Override
    public int getItemCount() {
        return mStructureType == StructureType.FLAT ? mDownloadListFlat.size() : mDownloadListTree.size();
    }

    @Override
    public int getDownloadCount() {
        return mDownloadListFlat.size();
    }

    @Override
    public int getPendingDownloadCount() {
        // Only COMPLETED downloads are excluded, so ERROR ones still count as pending.
        int count = 0;
        for (DownloadObject download : mDownloadListFlat) {
            if (download.getState() != DownloadObject.State.COMPLETED) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (mStructureType == StructureType.FLAT) {
            // A position at or past the end yields null rather than throwing.
            return position < mDownloadListFlat.size() ? mDownloadListFlat.get(position) : null;
        } else {
            return position < mDownloadListTree.size() ? mDownloadListTree.get(position) : null;
        }
    }

    @Override
    public long getItemId(int position) {
        if (mStructureType == StructureType.FLAT) {
            // Out-of-range positions give 0.
            return mDownloadListFlat.size() > position ? mDownloadListFlat.get(position).getId() : 0;
        } else {
            if (mDownloadListTree.size() > position) {
                Object obj = mDownloadListTree.get(position);
                // Tree rows that are set titles are strings, match neither branch and give 0.
                if (obj instanceof DownloadObject) {
                    return ((DownloadObject) obj).getId();
                } else if (obj instanceof PhotoSet) {
                    return ((PhotoSet) obj).getId();
                }
            }
            return 0;
        }
    }

    @Override
    public void registerOnUpdateListener(OnDownloaderListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void unregisterOnUpdateListener(OnDownloaderListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Null when no download has this id.
     */
    protected DownloadObject getDownloadObject(long id) {
        return mDownloadMap.get(id);
    }

    /**
     * Updates the flat list, id map, per-set list and title, then rebuilds the tree;
     * notifyDownloadListChange also saves.
     */
    protected void addDownloadObject(DownloadObject downloadObject) {
        mDownloadListFlat.add(downloadObject);
        mDownloadMap.put(downloadObject.getId(), downloadObject);
        List<DownloadObject> sl = mDownload2SetMap.get(downloadObject.getSetId());
        if (sl == null) {
            sl = new ArrayList<DownloadObject>();
            mDownload2SetMap.put(downloadObject.getSetId(), sl);
        }
        sl.add(downloadObject);

        mSetTitleMap.put(downloadObject.getSetId(), downloadObject.getSetTitle());

        rebuildTreeList();
        notifyDownloadListChange();
    }

    /**
     * Makes the same updates as addDownloadObject, but with one tree rebuild, one save and one
     * notification for the whole array.
     */
    protected void addDownloadObjects(DownloadObject[] downloadObjects) {
        mDownloadListFlat.addAll(Arrays.asList(downloadObjects));

        for (DownloadObject d : downloadObjects) {
            mDownloadMap.put(d.getId(), d);
            List<DownloadObject> sl = mDownload2SetMap.get(d.getSetId());
            if (sl == null) {
                sl = new ArrayList<DownloadObject>();
                mDownload2SetMap.put(d.getSetId(), sl);
            }
            sl.add(d);

            mSetTitleMap.put(d.getSetId(), d.getSetTitle());
        }

        rebuildTreeList();
        notifyDownloadListChange();
    }

    /**
     * Adds, for each set, its title and then its downloads. HashMap order decides the order of the
     * sets, so it is not sorted. For example, sets 7 ("A", two downloads) and 9 ("B", one
     * download) give ["A", a1, a2, "B", b1] or the B block first.
     */
    private void rebuildTreeList() {
        mDownloadListTree.clear();
        for (long setId : mDownload2SetMap.keySet()) {
            String setTitle = mSetTitleMap.get(setId);
            mDownloadListTree.add(setTitle);
            List<DownloadObject> sl = mDownload2SetMap.get(setId);
            mDownloadListTree.addAll(sl);
        }
    }

    protected boolean removeDownloadObject(DownloadObject downloadObject) {
        // The result reflects only the flat list; the map and the set lists are cleaned either
        // way.
        boolean result = mDownloadListFlat.remove(downloadObject);
        mDownloadMap.remove(downloadObject.getId());
        List<DownloadObject> sl = mDownload2SetMap.get(downloadObject.getSetId());
        if (sl != null && !sl.isEmpty()) {
            sl.remove(downloadObject);
            // An emptied set loses its entry and title, so the tree gets no title row without
            // downloads.
            if (sl.isEmpty()) {
                mDownload2SetMap.remove(downloadObject.getSetId());
                mSetTitleMap.remove(downloadObject.getSetId());
            }
        }

        rebuildTreeList();
        notifyDownloadListChange();
        return result;
    }

    protected boolean removeDownloadObjects(List<DownloadObject> downloadObjects) {
        // True if at least one listed download was in the flat list.
        boolean result = mDownloadListFlat.removeAll(downloadObjects);

        for (DownloadObject d : downloadObjects) {
            mDownloadMap.remove(d.getId());
            List<DownloadObject> sl = mDownload2SetMap.get(d.getSetId());
            if (sl != null && !sl.isEmpty()) {
                sl.remove(d);
                if (sl.isEmpty()) {
                    mDownload2SetMap.remove(d.getSetId());
                    mSetTitleMap.remove(d.getSetId());
                }
            }
        }

        rebuildTreeList();
        notifyDownloadListChange();
        return result;
    }

    protected void notifyDownloadProgress(DownloadObject download) {
        for (OnDownloaderListener l : mListeners) {
            l.onDownloadProgress(download);
        }
    }

    protected void notifyDownloadProgress() {
        for (OnDownloaderListener l : mListeners) {
            l.onDownloadProgress();
        }
    }

    protected void notifyDownloadStarted(DownloadObject download) {
        for (OnDownloaderListener l : mListeners) {
            l.onDownloadStarted(download);
        }
    }

    protected void notifyDownloadStarted(DownloadObject[] downloads) {
        for (OnDownloaderListener l : mListeners) {
            l.onDownloadStarted(downloads);
        }
    }

    protected void notifyDownloadError(DownloadObject download) {
        for (OnDownloaderListener l : mListeners) {
            l.onDownloadError(download);
        }
    }

    protected void notifyDownloadSuccess(DownloadObject download) {
        // Saves before notifying, so the new state is persisted even when no listener is
        // registered.
        save();
        for (OnDownloaderListener l : mListeners) {
            l.onDownloadSuccess(download);
        }
    }

    protected void notifyDownloadListChange() {
        // Every add and remove path ends here, so each list change is saved to SharedPreferences.
        save();
        for (OnDownloaderListener l : mListeners) {
            l.onDownloadListChange();
        }
    }

    @Override
    public StructureType getStructureType() {
        return mStructureType;
    }

    @Override
    public void setStructureType(StructureType structureType) {
        // Not saved here; the new type is persisted by the next save().
        mStructureType = structureType;
    }
}
