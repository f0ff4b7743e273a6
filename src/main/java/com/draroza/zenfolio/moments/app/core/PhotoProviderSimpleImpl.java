/*
 * Loads single photos from the Zenfolio client through the task executor, saves each result to the
 * group model and an in-memory map, and tells registered listeners about each stage. load()
 * answers at once from the map when it can, then always starts a fresh server load. getPhoto reads
 * only the map, so it returns null for an id until a load for it has succeeded.
 */
package com.draroza.zenfolio.moments.app.core;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.moments.app.task.BaseZenfolioTask;
import com.draroza.zenfolio.web.ZenfolioClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PhotoProviderSimpleImpl implements PhotoProvider {

    private final Set<OnPhotoProviderListener> mListeners = new HashSet<>();
    private final TaskExecutor mTaskExecutor;
    private final ZenfolioClient mZenfolioClient;
    private final GroupModel mGroupModel;
    /**
     * Keyed by the returned photo's id; an entry is replaced by each later successful load and
     * never removed.
     */
    private Map<Long, Photo> mPhotoCache = new HashMap<>();

    public PhotoProviderSimpleImpl(final TaskExecutor taskExecutor, final ZenfolioClient zenfolioClient, final GroupModel groupModel) {
        mTaskExecutor = taskExecutor;
        mZenfolioClient = zenfolioClient;
        mGroupModel = groupModel;
    }

    @Override
    public Photo getPhoto(long photoId) {
        return mPhotoCache.get(photoId);
    }

    @Override
    public void load(boolean oneTimeOnly, final long photoId, final InformationLevel informationLevel) {
        final Photo photo = mPhotoCache.get(photoId);
        // A cached photo is reported immediately with the requested level, whatever level it was
        // loaded at, and the load below still runs, so listeners can get two success calls for one
        // load().
        if (photo != null) {
            notifyOnUpdateSuccess(photo, informationLevel);
        }
        BaseZenfolioTask<Void, Void, Photo> task = new BaseZenfolioTask<Void, Void, Photo>() {

            @Override
            protected void onPreExecute() {
                notifyOnUpdateStarted(photoId);
            }

            @Override
            protected Photo doInBackgroundInternal(Void... v) throws ZenfolioClient.NotAuthenticatedException {
                // A null response or one carrying an error yields null, which onPostExecute
                // reports as an update error for the requested id.
                ZenfolioResponse<Photo> response = mZenfolioClient.loadPhoto(photoId, informationLevel);
                if (response != null && response.getError() == null) {
                    // The level is stamped on the photo before saving, so the model and the map
                    // both record how much detail it holds.
                    response.getResult().setInformationLevel(informationLevel);
                    mGroupModel.updatePhoto(response.getResult(), informationLevel);
                    return response.getResult();
                }

                return null;
            }

            @Override
            public void onPostExecute(Photo photo) {
                if (photo != null) {
                    mPhotoCache.put(photo.getId(), photo);
                    notifyOnUpdateSuccess(photo, informationLevel);
                } else {
                    notifyOnUpdateError(photoId);
                }

            }
        };
        mTaskExecutor.submit(task);
    }

    @Override
    public void registerOnUpdateListener(OnPhotoProviderListener onPhotoProviderListener) {
        synchronized (mListeners) {
            mListeners.add(onPhotoProviderListener);
        }
    }

    @Override
    public void unregisterOnUpdateListener(OnPhotoProviderListener onPhotoProviderListener) {
        synchronized (mListeners) {
            mListeners.remove(onPhotoProviderListener);
        }
    }

    /**
     * Listeners run while the set is locked, so they must not register or unregister from within a
     * callback.
     */
    private void notifyOnUpdateSuccess(Photo photo, InformationLevel informationLevel) {
        synchronized (mListeners) {
            for (final OnPhotoProviderListener updateListener : mListeners) {
                updateListener.onPhotoUpdateSuccess(photo, informationLevel);
            }
        }
    }

    private void notifyOnUpdateStarted(long photoId) {
        synchronized (mListeners) {
            for (final OnPhotoProviderListener updateListener : mListeners) {
                updateListener.onPhotoUpdateStarted(photoId);
            }
        }
    }

    private void notifyOnUpdateError(long photoId) {
        synchronized (mListeners) {
            for (final OnPhotoProviderListener updateListener : mListeners) {
                updateListener.onPhotoUpdateError(photoId);
            }
        }
    }
}
