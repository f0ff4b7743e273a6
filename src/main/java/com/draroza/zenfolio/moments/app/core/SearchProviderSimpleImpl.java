/*
 * Runs a gallery search for one query and exposes the resulting photo sets as a group with id 0.
 * The constructor seeds the result from the GroupModel's stored search for the same query, so a
 * list can show before refresh. refresh submits a SearchSetTask. On success a second AsyncTask
 * stores the result in the model off the main thread, and its onPostExecute installs the result,
 * sorts it in the configured order and notifies listeners.
 */
package com.draroza.zenfolio.moments.app.core;

import android.os.AsyncTask;

import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.PhotoSetResult;
import com.draroza.zenfolio.model.dto.PhotoSetType;
import com.draroza.zenfolio.model.dto.SortOrder;
import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.task.SearchSetTask;
import com.draroza.zenfolio.web.ZenfolioClient;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class SearchProviderSimpleImpl implements GroupProvider {
    private final Set<OnGroupProviderListener> mListeners = new HashSet<OnGroupProviderListener>();
    private final String mSearchQuery;
    private final TaskExecutor mTaskExecutor;
    private final ZenfolioClient mWebClient;
    private final GroupModel mGroupModel;
    /**
     * May be null when the model holds nothing for the query; getCount then reports 0.
     */
    private PhotoSetResult mPhotoSetResult;

    private final Config mConfig;

    public SearchProviderSimpleImpl(String searchQuery, TaskExecutor taskExecutor, ZenfolioClient webClient, GroupModel groupModel,
                                    Config config) {
        this.mSearchQuery = searchQuery;
        this.mTaskExecutor = taskExecutor;
        this.mWebClient = webClient;
        this.mGroupModel = groupModel;
        this.mConfig = config;

        this.mPhotoSetResult = mGroupModel.getSearchPhotoSetResult(mSearchQuery);
    }

    @Override
    public int getCount() {
        return mPhotoSetResult != null && mPhotoSetResult.getPhotoSets() != null ? mPhotoSetResult.getPhotoSets().length : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the model's element for the set's id when the model has one, otherwise the
        // search entry itself.
        PhotoSet photoSet = mPhotoSetResult.getPhotoSets()[position];

        GroupElement groupElement = mGroupModel.getGroupElement(photoSet.getId(), false);

        if (groupElement == null) {
            return photoSet;
        } else {
            return groupElement;
        }
    }

    @Override
    public GroupElement getGroupElement() {
        return null;
    }

    @Override
    public String getTitle() {
        return mSearchQuery;
    }

    @Override
    public String getCaption() {
        return mSearchQuery;
    }

    @Override
    public String getUsername() {
        return null;
    }

    @Override
    public void refresh() {
        // The search arguments are fixed: gallery sets ordered by popularity, with the literals 0
        // and 100 passed through unchanged.
        mTaskExecutor.submit(new SearchSetTask(mWebClient, null, PhotoSetType.Gallery,
                SortOrder.Popularity, mSearchQuery, 0, 100, new SearchSetTask.OnSearchSetListener() {
            @Override
            public void onSearchSetSuccess(final PhotoSetResult photoSetResult) {
                // Storing the result runs in doInBackground, off the main thread. The field
                // assignment, sort and notification wait for onPostExecute, which AsyncTask runs
                // on the main thread, so listeners see the new result only after the model holds
                // it.
                mTaskExecutor.submit(new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        mGroupModel.addSearchPhotoSetResult(mSearchQuery, photoSetResult);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void voids) {
                        mPhotoSetResult = photoSetResult;
                        applySorting();
                        notifyOnUpdateSuccess(0l);
                    }
                });
            }

            @Override
            public void onSearchSetStarted() {
                // Started and fail are forwarded directly; only success goes through the storing
                // task, so the error path leaves the previous result in place.
                notifyOnUpdateStarted(0l);
            }

            @Override
            public void onSearchSetFail() {
                notifyOnUpdateError(0l);
            }
        }));
    }

    @Override
    public void registerOnUpdateListener(OnGroupProviderListener listener) {
        synchronized (mListeners) {
            this.mListeners.add(listener);
        }
    }

    @Override
    public void unregisterOnUpdateListener(OnGroupProviderListener listener) {
        synchronized (mListeners) {
            this.mListeners.remove(listener);
        }
    }

    private void notifyOnUpdateSuccess(long groupId) {
        synchronized (mListeners) {
            // A listener added or removed from inside a callback changes the HashSet during
            // iteration, which throws ConcurrentModificationException.
            for (OnGroupProviderListener listener : mListeners) {
                listener.onGroupUpdateSuccess(groupId);
            }
        }
    }

    private void notifyOnUpdateStarted(long groupId) {
        synchronized (mListeners) {
            for (OnGroupProviderListener listener : mListeners) {
                listener.onGroupUpdateStarted(groupId);
            }
        }
    }

    private void notifyOnUpdateProgress(long groupId) {
        synchronized (mListeners) {
            for (OnGroupProviderListener listener : mListeners) {
                listener.onGroupUpdateProgress(groupId);
            }
        }
    }

    private void notifyOnUpdateError(long groupId) {
        synchronized (mListeners) {
            for (OnGroupProviderListener listener : mListeners) {
                listener.onGroupUpdateError(groupId);
            }
        }
    }

    @Override
    public Long getId() {
        return 0l;
    }

    private void applySorting() {
        final Config.GroupSortOrder sortOrder = mConfig.getGroupSortOrder();
        // Nothing to sort before a result is held.
        if (mPhotoSetResult == null) {
            return;
        }

        // Sorts the result's array in place. Arrays.sort on objects is stable, so the modes that
        // return 0 keep the order the result arrived in, while the name modes use case-sensitive
        // String.compareTo.
        Arrays.sort(mPhotoSetResult.getPhotoSets(), new Comparator<PhotoSet>() {
            @Override
            public int compare(PhotoSet lhs, PhotoSet rhs) {
                switch (sortOrder) {
                    case NONE:
                        return 0;
                    case NAME_ASC:
                        return lhs.getTitle().compareTo(rhs.getTitle());
                    case NAME_DESC:
                        return rhs.getTitle().compareTo(lhs.getTitle());
                    case OLDEST_FIRST:
                        return 0;
                    case NEWEST_FIRST:
                        return 0;
                }

                return 0;
            }
        });
    }

    @Override
    public void reload() {
        // Re-sorting is all reload does: it neither reads the model nor contacts the server, and
        // it notifies no listener.
        applySorting();
    }
}
