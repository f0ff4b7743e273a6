/*
 * Holds one photo set, given by id, and refreshes it from the GroupModel cache or the Zenfolio
 * server. The constructor and refresh first try the model's cached element. Otherwise refresh
 * submits a BaseZenfolioTask whose background step may publish the cached set as progress, then
 * loads the full set through the web client and writes it back to the model. onPostExecute
 * replaces mPhotoSet and tells listeners whether the data changed or an error occurred. Accessors
 * return null or false while no set is held.
 */
package com.draroza.zenfolio.moments.app.core;

import android.support.v4.util.Pair;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.ZenfolioObject;
import com.draroza.zenfolio.moments.app.task.BaseZenfolioTask;
import com.draroza.zenfolio.web.ZenfolioClient;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhotoSetProviderSimpleImpl implements PhotoSetProvider {

    /**
     * Null until a cached or loaded PhotoSet is found; most accessors return null while it is
     * null.
     */
    private PhotoSet mPhotoSet;
    private final Set<OnPhotoSetProviderListener> mListeners = new HashSet<OnPhotoSetProviderListener>();
    private final TaskExecutor mTaskExecutor;
    private final ZenfolioClient mWebClient;
    private final GroupModel mGroupModel;

    private final long mPhotoSetId;

    public PhotoSetProviderSimpleImpl(long photoSetId, TaskExecutor taskExecutor,
                                      ZenfolioClient webClient, GroupModel groupModel) {
        this.mPhotoSetId = photoSetId;
        this.mTaskExecutor = taskExecutor;
        this.mWebClient = webClient;
        this.mGroupModel = groupModel;

        GroupElement groupElement = mGroupModel.getGroupElement(photoSetId, true);

        // instanceof is already false for null, and a cached element of another type leaves
        // mPhotoSet null.
        if (groupElement != null && groupElement instanceof PhotoSet) {
            mPhotoSet = (PhotoSet) groupElement;
        }
    }

    @Override
    public int getCount() {
        return mPhotoSet != null && mPhotoSet.getPhotos() != null ? mPhotoSet.getPhotos().length : 0;
    }

    @Override
    public Photo getItem(int position) {
        return mPhotoSet != null ? mPhotoSet.getPhotos()[position] : null;
    }

    @Override
    public String getTitle() {
        return mPhotoSet != null ? mPhotoSet.getTitle() : null;
    }

    @Override
    public String getCaption() {
        return mPhotoSet != null ? mPhotoSet.getCaption() : null;
    }

    @Override
    public void refresh(final boolean force) {
        // Fast path: when not forced and nothing is held, a cached set that already has its photos
        // is adopted with no task, and success is reported with updatedFromServer true; a cached
        // set without photos falls through to the task.
        if (!force && mPhotoSet == null) {
            GroupElement groupElement = mGroupModel.getGroupElement(mPhotoSetId, true);

            if (groupElement != null && groupElement instanceof PhotoSet) {
                PhotoSet photoSet = (PhotoSet) groupElement;
                if (photoSet.getPhotos() != null) {
                    mPhotoSet = photoSet;
                    notifyOnUpdateSuccess(mPhotoSetId, true);
                    return;
                }
            }
        }

        mTaskExecutor.submit(new BaseZenfolioTask<Void, PhotoSet, Pair<PhotoSet, ErrorCode>>() {
            @Override
            public void onPreExecute() {
                notifyOnUpdateStarted(mPhotoSetId);
            }

            @Override
            protected Pair<PhotoSet, ErrorCode> doInBackgroundInternal(Void... voids) throws ZenfolioClient.NotAuthenticatedException {
                // With force false and nothing held, the cache lookup is returned, possibly null,
                // and onPostExecute turns it into success or an error with null code. With force
                // true the cached set is published as progress so listeners have it during the
                // server call.
                if (mPhotoSet == null) {
                    PhotoSet cachedSet = null;
                    GroupElement groupElement = mGroupModel.getGroupElement(mPhotoSetId, true);

                    if (groupElement != null && groupElement instanceof PhotoSet) {

                        cachedSet = (PhotoSet) groupElement;
                    }

                    if (!force) {
                        return Pair.create(cachedSet, null);
                    }

                    publishProgress(cachedSet);
                }

                // Unforced with a set held, the server is contacted only when that set has no
                // photos; e.g. a held set with 20 photos is returned as it is.
                if (!force) {
                    if (mPhotoSet == null || mPhotoSet.getPhotos() != null) {
                        return Pair.create(mPhotoSet, null);
                    }
                }

                ZenfolioResponse<PhotoSet> response = mWebClient.loadPhotoSet(mPhotoSetId, InformationLevel.Full, true);

                if (response != null && response.getResult() != null) {
                    PhotoSet photoSet = response.getResult();
                    // Stores the fresh set in the model, keyed by its id and owner, before
                    // returning it to the main thread.
                    mGroupModel.updateGroupElement(photoSet.getId(), photoSet.getOwner(), photoSet);

                    return Pair.create(photoSet, null);
                } else if (response != null && response.getError() != null) {
                    ErrorCode errorCode = response.getError().getCode();
                    return Pair.create(null, errorCode);
                }

                // A null response, or one with neither result nor error, ends as null, which
                // onPostExecute reports as an error with a null code.
                return null;
            }

            @Override
            protected void onProgressUpdate(PhotoSet... cached) {
                // The cached set is shown while the server load runs.
                if (cached[0] != null) {
                    mPhotoSet = cached[0];
                }
                synchronized (mListeners) {
                    for (OnPhotoSetProviderListener listener : mListeners) {
                        listener.onPhotoSetUpdateProgress(mPhotoSetId);
                    }
                }
            }

            @Override
            protected void onPostExecute(Pair<PhotoSet, ErrorCode> pair) {
                if (pair != null && pair.first != null) {
                    PhotoSet photoSet = pair.first;

                    // True when nothing was held, the result is a different object, either change
                    // counter rose, or photos newly appeared. Returning the held set itself
                    // compares it with itself, so every term is false: an unforced refresh of a
                    // set already showing photos reports false.
                    boolean updatedFromServer = (mPhotoSet == null || mPhotoSet != photoSet || mPhotoSet.getTextCn() < photoSet.getTextCn()
                            || mPhotoSet.getPhotoListCn() < photoSet.getPhotoListCn()
                            || (mPhotoSet.getPhotos() == null && photoSet.getPhotos() != null));

                    mPhotoSet = pair.first;

                    // Uses the result's own id; for a server load that id comes from the response,
                    // not from mPhotoSetId.
                    notifyOnUpdateSuccess(photoSet.getId(), updatedFromServer);
                } else if (pair != null && pair.second != null) {
                    notifyOnUpdateError(mPhotoSetId, pair.second);
                } else {
                    notifyOnUpdateError(mPhotoSetId, null);
                }
            }
        });
    }

    private void notifyOnUpdateSuccess(long photoSetId, boolean updatedFromServer) {
        synchronized (mListeners) {
            for (OnPhotoSetProviderListener listener : mListeners) {
                listener.onPhotoSetUpdateSuccess(photoSetId, updatedFromServer);
            }
        }
    }

    private void notifyOnUpdateStarted(long photoSetId) {
        synchronized (mListeners) {
            for (OnPhotoSetProviderListener listener : mListeners) {
                listener.onPhotoSetUpdateStarted(photoSetId);
            }
        }
    }

    private void notifyOnUpdateError(long photoSetId, ErrorCode errorCode) {
        synchronized (mListeners) {
            for (OnPhotoSetProviderListener listener : mListeners) {
                listener.onPhotoSetUpdateError(photoSetId, errorCode);
            }
        }
    }

    @Override
    public void registerOnUpdateListener(OnPhotoSetProviderListener listener) {
        synchronized (mListeners) {
            this.mListeners.add(listener);
        }
    }

    @Override
    public void unregisterOnUpdateListener(OnPhotoSetProviderListener listener) {
        synchronized (mListeners) {
            this.mListeners.remove(listener);
        }
    }

    @Override
    public String getUsername() {
        return mPhotoSet != null ? mPhotoSet.getOwner() : null;
    }

    @Override
    public Long getId() {
        // Null while nothing is held, even though mPhotoSetId is known from construction.
        return mPhotoSet != null ? Long.valueOf(mPhotoSet.getId()) : null;
    }

    @Override
    public String getWebLink() {
        return mPhotoSet != null ? mPhotoSet.getPageUrl() : null;
    }

    @Override
    public boolean hasSameRealm(long realmId) {
        // False while no set is held.
        return mPhotoSet != null && (mPhotoSet.getAccessDescriptor().getRealmId() == realmId);
    }

    @Override
    public AccessDescriptor getAccessDescriptor() {
        return mPhotoSet != null ? mPhotoSet.getAccessDescriptor() : null;
    }

    @Override
    public ZenfolioObject getZenfolioObject() {
        return mPhotoSet;
    }

    @Override
    public List<Long> getUnlockedRealms() {
        return mGroupModel.getUnlockedRealms();
    }

    @Override
    public String getOwnerName() {
        return mPhotoSet != null ? mPhotoSet.getOwner() : null;
    }

    @Override
    public boolean isRealmUnlocked(long realm) {
        // List.contains boxes realm to Long and matches by value; e.g. realm 42 counts as unlocked
        // if the set's realm is 42 or the model's list holds 42.
        return hasSameRealm(realm) || getUnlockedRealms().contains(realm);
    }
}
