/*
 * Keeps one client's favorites set for a photographer and exposes its photos and metadata through
 * the provider interface while refreshing it from the web service. refresh submits a background
 * task that reads the set id from Config and loads unlocked realms when GroupModel has none. With
 * no id known, the task lists the client's sets and either creates an empty one or adopts the
 * first; with an id known, it publishes the cached copy and then reloads from the service. Results
 * are cached in GroupModel and ids saved back to Config. The current set and its id are shared
 * fields written by task callbacks and by notifyOnUpdateSuccess, and listeners get start,
 * progress, success and error callbacks. FavoritesProviderSimpleImpl is also told about created or
 * listed sets.
 */
package com.draroza.zenfolio.moments.app.core;

import android.os.Handler;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoKey;
import com.draroza.zenfolio.model.dto.ZenfolioObject;
import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.task.BaseZenfolioTask;
import com.draroza.zenfolio.moments.app.task.CreateFavoritesSetTask;
import com.draroza.zenfolio.moments.app.task.LoadClientFavoritesSetTask;
import com.draroza.zenfolio.moments.app.task.LoadClientFavoritesSetsTask;
import com.draroza.zenfolio.web.ZenfolioClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FavoritesSetProviderSimpleImpl implements FavoritesSetProvider {

    /**
     * The logins key both the Config entry that stores the set id and the GroupModel cache
     * entries; the client login is also reported as owner, and the photographer login as username.
     */
    private final String mPhotographerLogin;
    private final String mClientLogin;
    private final TaskExecutor mTaskExecutor;
    private final ZenfolioClient mWebClient;
    private final GroupModel mGroupModel;
    private final Config mConfig;

    /**
     * Set currently exposed; while null, getCount returns 0 and the other accessors return null or
     * false.
     */
    private FavoritesSet mFavoriteSet;
    /**
     * Id of the current set; it stays 0 until a refresh reads it from Config, and any value of 0
     * or less means no set is known, which sends refresh down the list-or-create path and lets
     * notifyOnUpdateSuccess adopt whatever id it is given.
     */
    private long mFavoritesSetId;
    /**
     * Guarded by synchronizing on the set itself; as a HashSet, registering the same listener
     * twice keeps a single entry.
     */
    private final Set<OnPhotoSetProviderListener> mListeners = new HashSet<OnPhotoSetProviderListener>();

    /**
     * Told when a set is created or the client's sets are listed, so favorites-level listeners
     * learn of the same changes.
     */
    private FavoritesProviderSimpleImpl mFavoriteProvider;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this provider, so
     * that thread must have one; runnables posted from the background step run on it.
     */
    private Handler mHandler = new Handler();

    public FavoritesSetProviderSimpleImpl(String photographerLogin, String clientLogin, FavoritesProviderSimpleImpl favoriteProvider, TaskExecutor taskExecutor, ZenfolioClient webClient, GroupModel groupModel, Config config) {
        mPhotographerLogin = photographerLogin;
        mClientLogin = clientLogin;
        mFavoriteProvider = favoriteProvider;
        mTaskExecutor = taskExecutor;
        mWebClient = webClient;
        mGroupModel = groupModel;
        mConfig = config;

        // Seeds the current set from the GroupModel cache using the id stored in Config, so
        // accessors can answer before the first refresh; mFavoritesSetId itself is not assigned
        // here.
        mFavoriteSet = mGroupModel.getFavoritesSet(mConfig.getZenfolioClientFavoritesSetId(mPhotographerLogin, mClientLogin));
    }

    @Override
    public void registerOnUpdateListener(OnPhotoSetProviderListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    @Override
    public void unregisterOnUpdateListener(OnPhotoSetProviderListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    @Override
    public void refresh(boolean force) {
        // The task's result decides the outcome in onPostExecute: a set error code reports
        // failure, otherwise the returned set is adopted and success reported.
        mTaskExecutor.submit(new BaseZenfolioTask<Void, RefreshProgress, RefreshResult>() {
            @Override
            protected void onPreExecute() {
                // On the first refresh mFavoritesSetId is still 0 here, because the id is only
                // read from Config in the background step.
                notifyOnUpdateStarted(mFavoritesSetId);
            }

            @Override
            protected RefreshResult doInBackgroundInternal(Void... params) throws ZenfolioClient.NotAuthenticatedException {
                final RefreshResult result = new RefreshResult(FavoritesSetProviderSimpleImpl.this);
                // Re-read on every refresh, so an id saved to Config since construction is picked
                // up.
                mFavoritesSetId = mConfig.getZenfolioClientFavoritesSetId(mPhotographerLogin, mClientLogin);

                //create list of unlocked realms
                if (mGroupModel.getUnlockedRealms().isEmpty()) {
                    ZenfolioResponse<Long[]> unlockedRealmsRes = mWebClient.keyringGetUnlockedRealms(mConfig.getZenfolioVisitorKeyring());
                    if (unlockedRealmsRes == null || unlockedRealmsRes.getError() != null) {
                        // The error code is taken from the response's error and is null when the
                        // response itself is null; the same extraction repeats after each service
                        // call below.
                        result.errorCode = unlockedRealmsRes == null || unlockedRealmsRes.getError() == null ? null : unlockedRealmsRes.getError().getCode();
                        result.changed = false;
                        result.favoritesSet = null;
                        return result;
                    }

                    mGroupModel.setUnlockedRealms(Arrays.asList(unlockedRealmsRes.getResult()));
                }

                // Three paths: with no known id, an empty listing leads to creating a set and a
                // non-empty one to adopting its first entry; with a known id, the cached copy is
                // published first and then reloaded from the service.
                if (mFavoritesSetId <= 0L) {
                    //no favorites set currently exist
                    //load favorites sets
                    ZenfolioResponse<FavoritesSet[]> loadSetsRes = mWebClient.loadClientFavoritesSets();
                    if (loadSetsRes == null || loadSetsRes.getError() != null) {
                        result.errorCode = loadSetsRes == null || loadSetsRes.getError() == null ? null : loadSetsRes.getError().getCode();
                        result.changed = false;
                        result.favoritesSet = null;
                        return result;
                    }

                    final FavoritesSet[] favoritesSets = loadSetsRes.getResult();
                    if (favoritesSets == null || favoritesSets.length == 0) {
                        //no favorites exists for client, create empty
                        ZenfolioResponse<Long> createSetRes = mWebClient.createFavoritesSetWithPhotoKeys(Constants.FAVORITE_SET_DEFAULT_NAME, mPhotographerLogin, new ArrayList<PhotoKey>());
                        if (createSetRes == null || createSetRes.getError() != null) {
                            result.errorCode = createSetRes == null || createSetRes.getError() == null ? null : createSetRes.getError().getCode();
                            result.changed = false;
                            result.favoritesSet = null;
                            return result;
                        }

                        // The new id is stored in the field and in Config before loading, so the
                        // load below and later refreshes use it.
                        final long favoritesSetId = createSetRes.getResult();
                        mFavoritesSetId = favoritesSetId;
                        mConfig.setZenfolioClientFavoritesSetId(mPhotographerLogin, mClientLogin, favoritesSetId);
                        //notify favorite provider about new created favorites
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mFavoriteProvider.notifyOnCreateFavoritesSetSuccess(favoritesSetId);
                            }
                        });

                        //load set data
                        ZenfolioResponse<FavoritesSet> loadFavoritesSetRes = mWebClient.loadClientFavoriteSet(mFavoritesSetId);
                        if (loadFavoritesSetRes == null || loadFavoritesSetRes.getError() != null) {
                            result.errorCode = loadFavoritesSetRes == null || loadFavoritesSetRes.getError() == null ? null : loadFavoritesSetRes.getError().getCode();
                            result.changed = false;
                            result.favoritesSet = null;
                            return result;
                        }

                        final FavoritesSet loadedSet = loadFavoritesSetRes.getResult();
                        // Changed when no set was held, when the held set had no photos and the
                        // loaded one has them, or when the change number grew; for example held 5
                        // and loaded 7 gives true, while 7 and 7 with photos on both gives false.
                        boolean changed = mFavoriteSet == null || (mFavoriteSet.getPhotos() == null && loadedSet.getPhotos() != null) || mFavoriteSet.getChangeNumber() < loadedSet.getChangeNumber();

                        mConfig.setZenfolioClientFavoritesSetId(mPhotographerLogin, mClientLogin, mFavoritesSetId);
                        if (loadedSet != null) {
                            // Cached under both the requested id and the id the loaded set
                            // reports, so a lookup by either finds it.
                            mGroupModel.addFavoritesSet(mFavoritesSetId, loadedSet, mPhotographerLogin, mClientLogin);
                            mGroupModel.addFavoritesSet(loadedSet.getId(), loadedSet, mPhotographerLogin, mClientLogin);
                        }

                        result.errorCode = null;
                        result.changed = changed;
                        result.favoritesSet = loadedSet;
                        return result;
                    } else {
                        //favorites sets already exists
                        if (favoritesSets.length < 1) {
                            return result;
                        }

                        //update favorite sets cache
                        if (favoritesSets != null && favoritesSets.length > 0) {
                            // Every listed set is cached, not only the one adopted below.
                            for (FavoritesSet favoritesSet : favoritesSets) {
                                mGroupModel.addFavoritesSet(favoritesSet.getId(), favoritesSet, mPhotographerLogin, mClientLogin);
                            }
                        }

                        //notify favorite provider about loaded favorites sets
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mFavoriteProvider.notifyOnLoadClientFavoritesSetsSuccess(favoritesSets);
                            }
                        });

                        // The first listed set becomes the client's set, and its id is saved to
                        // Config before the full load.
                        final FavoritesSet favorites = favoritesSets[0];
                        // Compared against the set held before this refresh, since mFavoriteSet is
                        // replaced just below.
                        boolean changed = mFavoriteSet == null || (mFavoriteSet.getPhotos() == null && favorites.getPhotos() != null) || mFavoriteSet.getChangeNumber() < favorites.getChangeNumber();

                        mFavoriteSet = favorites;
                        mFavoritesSetId = favorites.getId();
                        mConfig.setZenfolioClientFavoritesSetId(mPhotographerLogin, mClientLogin, mFavoritesSetId);

                        //load actual favorites set
                        ZenfolioResponse<FavoritesSet> loadFavoritesSetRes = mWebClient.loadClientFavoriteSet(mFavoritesSetId);
                        if (loadFavoritesSetRes == null || loadFavoritesSetRes.getError() != null) {
                            result.errorCode = loadFavoritesSetRes == null || loadFavoritesSetRes.getError() == null ? null : loadFavoritesSetRes.getError().getCode();
                            result.changed = false;
                            result.favoritesSet = null;
                            return result;
                        }

                        FavoritesSet loadedSet = loadFavoritesSetRes.getResult();
                        // Also checked against the listing entry adopted above, so a change found
                        // against the previous set or by the full load's change number is kept.
                        changed = changed || mFavoriteSet == null || (mFavoriteSet.getPhotos() == null && loadedSet.getPhotos() != null) || mFavoriteSet.getChangeNumber() < loadedSet.getChangeNumber();

                        mConfig.setZenfolioClientFavoritesSetId(mPhotographerLogin, mClientLogin, mFavoritesSetId);
                        if (loadedSet != null) {
                            mGroupModel.addFavoritesSet(mFavoritesSetId, loadedSet, mPhotographerLogin, mClientLogin);
                            mGroupModel.addFavoritesSet(loadedSet.getId(), loadedSet, mPhotographerLogin, mClientLogin);
                        }

                        result.errorCode = null;
                        result.changed = changed;
                        result.favoritesSet = loadedSet;
                        return result;
                    }
                } else {
                    //load client favorites set from cache
                    FavoritesSet cachedSet = mGroupModel.getFavoritesSet(mFavoritesSetId);
                    if (cachedSet != null) {
                        boolean changed = mFavoriteSet == null || mFavoriteSet.getChangeNumber() < cachedSet.getChangeNumber();
                        mFavoriteSet = cachedSet;
                        if (changed) {
                            RefreshProgress progress = new RefreshProgress(FavoritesSetProviderSimpleImpl.this);
                            progress.changed = changed;
                            progress.favoritesSet = cachedSet;
                            publishProgress(progress);
                        }
                    }

                    //load client favorites set from service
                    ZenfolioResponse<FavoritesSet> loadFavoritesSetRes = mWebClient.loadClientFavoriteSet(mFavoritesSetId);
                    if (loadFavoritesSetRes == null || loadFavoritesSetRes.getError() != null) {
                        result.errorCode = loadFavoritesSetRes == null || loadFavoritesSetRes.getError() == null ? null : loadFavoritesSetRes.getError().getCode();
                        result.changed = false;
                        result.favoritesSet = null;
                        return result;
                    }

                    FavoritesSet loadedSet = loadFavoritesSetRes.getResult();

                    // mFavoriteSet may already be the cached copy adopted above, so this compares
                    // the service copy against the cache rather than against the set held before
                    // the refresh.
                    boolean changed = mFavoriteSet == null || (mFavoriteSet.getPhotos() == null && loadedSet.getPhotos() != null) || mFavoriteSet.getChangeNumber() < loadedSet.getChangeNumber();

                    mConfig.setZenfolioClientFavoritesSetId(mPhotographerLogin, mClientLogin, mFavoritesSetId);
                    if (loadedSet != null) {
                        // Cached only under the id the loaded set reports.
                        mGroupModel.addFavoritesSet(loadedSet.getId(), loadedSet, mPhotographerLogin, mClientLogin);
                    }

                    result.errorCode = null;
                    result.changed = changed;
                    result.favoritesSet = loadedSet;
                    return result;
                }

            }

            @Override
            protected void onProgressUpdate(RefreshProgress... progress) {
                // Adopts the cached set published by the background step; listeners are given only
                // the id and must read data through the accessors.
                mFavoriteSet = progress[0].favoritesSet;
                notifyOnUpdateProgress(mFavoritesSetId);
            }

            @Override
            protected void onPostExecute(RefreshResult result) {
                // A null result or a set error code reports failure and leaves mFavoriteSet as it
                // was.
                if (result == null || result.errorCode != null) {
                    notifyOnUpdateError(mFavoritesSetId, result == null ? null : result.errorCode);
                    return;
                }

                // The loaded set is adopted first; notifyOnUpdateSuccess may then replace it with
                // the GroupModel copy for the same id.
                mFavoriteSet = result.favoritesSet;
                notifyOnUpdateSuccess(mFavoritesSetId, result.changed);
            }

        });
    }

    /**
     * Creates an empty set through its own task; on success the new id is saved before
     * notifyOnUpdateSuccess so that method's id check matches, and the new set is then loaded.
     */
    private void createClientFavoritesSet() {
        mTaskExecutor.submit(new CreateFavoritesSetTask(mWebClient, Constants.FAVORITE_SET_DEFAULT_NAME, mPhotographerLogin, new ArrayList<PhotoKey>(),
                new CreateFavoritesSetTask.OnCreateFavoritesSetListener() {
                    @Override
                    public void onCreateFavoritesSetStarted() {
                        notifyOnUpdateStarted(mFavoritesSetId);
                        mFavoriteProvider.notifyOnCreateFavoritesSetStarted(mPhotographerLogin, mClientLogin);
                    }

                    @Override
                    public void onCreateFavoritesSetSuccess(long favoritesSetId) {
                        mFavoritesSetId = favoritesSetId;
                        mConfig.setZenfolioClientFavoritesSetId(mPhotographerLogin, mClientLogin, favoritesSetId);
                        // Reported as unchanged because no data for the new set has been loaded
                        // yet.
                        notifyOnUpdateSuccess(mFavoritesSetId, false);
                        mFavoriteProvider.notifyOnCreateFavoritesSetSuccess(favoritesSetId);

                        loadClientFavoritesSet();
                    }

                    @Override
                    public void onCreateFavoritesSetFail(ErrorCode errorCode) {
                        notifyOnUpdateError(mFavoritesSetId, errorCode);
                        mFavoriteProvider.notifyOnCreateFavoritesSetError(mPhotographerLogin, mClientLogin, errorCode);
                    }
                }));
    }

    /**
     * Reports the cached copy at once when there is one, then always starts a service load; the
     * cached comparison uses change numbers only.
     */
    private void loadClientFavoritesSet() {
        //notify about fresh data from cache
        FavoritesSet cachedSet = mGroupModel.getFavoritesSet(mFavoritesSetId);
        if (cachedSet != null) {
            boolean changed = mFavoriteSet == null || mFavoriteSet.getChangeNumber() < cachedSet.getChangeNumber();
            mFavoriteSet = cachedSet;
            notifyOnUpdateSuccess(mFavoritesSetId, changed);
        }

        //start loading latest data from service
        loadClientFavoritesSetInternal();
    }

    /**
     * Loads the set for the id current at submission time; on success it is cached under both ids
     * and success is reported with the id the loaded set carries.
     */
    private void loadClientFavoritesSetInternal() {
        mTaskExecutor.submit(new LoadClientFavoritesSetTask(mFavoritesSetId, mWebClient, new LoadClientFavoritesSetTask.OnLoadClientFavoritesSetListener() {
            @Override
            public void onLoadClientFavoritesSetStarted(long favoritesSetID) {
                notifyOnUpdateStarted(favoritesSetID);
            }

            @Override
            public void onLoadClientFavoritesSetSuccess(FavoritesSet favoritesSet) {
                // Same change test as refresh: a held set with null photos against a loaded set
                // with photos gives true even at equal change numbers.
                boolean changed = mFavoriteSet == null || (mFavoriteSet.getPhotos() == null && favoritesSet.getPhotos() != null) || mFavoriteSet.getChangeNumber() < favoritesSet.getChangeNumber();

                mFavoriteSet = favoritesSet;
                mConfig.setZenfolioClientFavoritesSetId(mPhotographerLogin, mClientLogin, mFavoritesSetId);

                if (favoritesSet != null) {
                    mGroupModel.addFavoritesSet(mFavoritesSetId, favoritesSet, mPhotographerLogin, mClientLogin);
                    mGroupModel.addFavoritesSet(favoritesSet.getId(), favoritesSet, mPhotographerLogin, mClientLogin);
                }

                notifyOnUpdateSuccess(favoritesSet.getId(), changed);
            }

            @Override
            public void onLoadClientFavoritesSetFail(long favoritesSetId, ErrorCode errorCode) {
                notifyOnUpdateError(favoritesSetId, errorCode);
            }
        }));
    }

    /**
     * Lists the client's sets: none leads to creating one, exactly one is adopted and loaded, and
     * with several none is adopted and changed stays false; every listed set is cached in each
     * case.
     */
    private void loadClientFavoritesSets() {
        mTaskExecutor.submit(new LoadClientFavoritesSetsTask(mWebClient, new LoadClientFavoritesSetsTask.OnLoadClientFavoritesSetsListener() {
            @Override
            public void onLoadClientFavoritesSetsStarted() {
                notifyOnUpdateStarted(mFavoritesSetId);
                mFavoriteProvider.notifyOnLoadClientFavoritesSetsStarted();
            }

            @Override
            public void onLoadClientFavoritesSetsSuccess(FavoritesSet[] favoritesSets) {
                boolean changed = false;
                if (favoritesSets == null || favoritesSets.length == 0) {
                    createClientFavoritesSet();
                } else if (favoritesSets.length == 1) {
                    final FavoritesSet favorites = favoritesSets[0];
                    changed = mFavoriteSet == null || (mFavoriteSet.getPhotos() == null && favorites.getPhotos() != null) || mFavoriteSet.getChangeNumber() < favorites.getChangeNumber();
                    mFavoriteSet = favorites;
                    mFavoritesSetId = favorites.getId();
                    mConfig.setZenfolioClientFavoritesSetId(mPhotographerLogin, mClientLogin, mFavoritesSetId);

                    loadClientFavoritesSet();
                }

                if (favoritesSets != null && favoritesSets.length > 0) {
                    for (FavoritesSet favoritesSet : favoritesSets) {
                        mGroupModel.addFavoritesSet(favoritesSet.getId(), favoritesSet, mPhotographerLogin, mClientLogin);
                    }
                }

                // Success is reported for the current id whichever branch ran, including while a
                // create or load started above is still pending.
                notifyOnUpdateSuccess(mFavoritesSetId, changed);
                mFavoriteProvider.notifyOnLoadClientFavoritesSetsSuccess(favoritesSets);
            }

            @Override
            public void onLoadClientFavoritesSetsFail(ErrorCode errorCode) {
                notifyOnUpdateError(mFavoritesSetId, errorCode);
                mFavoriteProvider.notifyOnLoadClientFavoritesSetsError(errorCode);
            }
        }));
    }

    protected void notifyOnUpdateStarted(long photoSetId) {
        // Listeners run while the lock on mListeners is held, so registering or unregistering from
        // another thread waits until the loop ends; the other notify methods do the same.
        synchronized (mListeners) {
            for (OnPhotoSetProviderListener l : mListeners) {
                l.onPhotoSetUpdateStarted(photoSetId);
            }
        }
    }

    protected void notifyOnUpdateProgress(long photoSetId) {
        synchronized (mListeners) {
            for (OnPhotoSetProviderListener l : mListeners) {
                l.onPhotoSetUpdateProgress(photoSetId);
            }
        }
    }

    /**
     * When no id is known or the id matches the current one, adopts the GroupModel copy for that
     * id, records the id in the field and Config, and starts a full load if that copy or its
     * photos are missing; listeners are notified in either case.
     */
    protected void notifyOnUpdateSuccess(long photoSetId, boolean changed) {
        if (mFavoritesSetId <= 0 || photoSetId == mFavoritesSetId) {
            mFavoriteSet = mGroupModel.getFavoritesSet(photoSetId);
            mFavoritesSetId = photoSetId;
            mConfig.setZenfolioClientFavoritesSetId(mPhotographerLogin, mClientLogin, mFavoritesSetId);

            if (mFavoriteSet == null || mFavoriteSet.getPhotos() == null) {
                loadClientFavoritesSetInternal();
            }
        }

        synchronized (mListeners) {
            for (OnPhotoSetProviderListener l : mListeners) {
                l.onPhotoSetUpdateSuccess(photoSetId, changed);
            }
        }
    }

    protected void notifyOnUpdateError(long photoSetId, ErrorCode errorCode) {
        synchronized (mListeners) {
            for (OnPhotoSetProviderListener l : mListeners) {
                l.onPhotoSetUpdateError(photoSetId, errorCode);
            }
        }
    }

    @Override
    public int getCount() {
        // 0 when no set is held or its photos are null.
        return mFavoriteSet == null || mFavoriteSet.getPhotos() == null ? 0 : mFavoriteSet.getPhotos().length;
    }

    @Override
    public Photo getItem(int position) {
        // position must be below getCount() and the set must have photos; no bounds check is done
        // here.
        return mFavoriteSet != null ? mFavoriteSet.getPhotos()[position] : null;
    }

    @Override
    public Long getId() {
        return mFavoriteSet != null ? mFavoriteSet.getId() : null;
    }

    @Override
    public String getTitle() {
        return mFavoriteSet != null ? mFavoriteSet.getName() : null;
    }

    @Override
    public String getCaption() {
        // Returns the set name, the same value as getTitle.
        return mFavoriteSet != null ? mFavoriteSet.getName() : null;
    }

    @Override
    public String getWebLink() {
        return null;
    }

    @Override
    public boolean isShared() {
        return mFavoriteSet != null ? mFavoriteSet.isShared() : false;
    }

    @Override
    public String getOwnerName() {
        // The owner is the client login, while getUsername gives the photographer login.
        return mClientLogin;
    }

    @Override
    public boolean isRealmUnlocked(long realmId) {
        // hasSameRealm returns true for every id, so this returns true for any realm without
        // consulting the unlocked list.
        return hasSameRealm(realmId) || getUnlockedRealms().contains(realmId);
    }

    @Override
    public ZenfolioObject getZenfolioObject() {
        return mFavoriteSet;
    }

    @Override
    public AccessDescriptor getAccessDescriptor() {
        return null;
    }

    @Override
    public boolean hasSameRealm(long realmId) {
        return true;
    }

    @Override
    public List<Long> getUnlockedRealms() {
        return mGroupModel.getUnlockedRealms();
    }

    @Override
    public String getUsername() {
        return mPhotographerLogin;
    }

}
