/*
 * Runs favorites-set operations against the web client. Each request is wrapped in a task and
 * submitted to the shared TaskExecutor, and the task's callbacks are turned into updates of
 * GroupModel and Config plus notifications. Two registries receive those notifications:
 * OnFavoriteProviderListener instances get every Started, Success and Error event, while the
 * FavoritesSetProviderSimpleImpl instances handed out by getFavoriteSetProvider get
 * notifyOnUpdateSuccess only on success. Both registries are HashSets guarded by synchronizing on
 * the set itself. Some operations chain: loadOrCreateClientFavoritesSets and
 * changeCreateClientFavoritesPhotoCollection call createFavoritesSet or
 * changeClientFavoritesPhotoCollection from inside a load callback, so the second task is
 * submitted only after the load reports success.
 */
package com.draroza.zenfolio.moments.app.core;

import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.model.dto.PhotoKey;
import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.task.ChangeClientFavoritesPhotoCollectionTask;
import com.draroza.zenfolio.moments.app.task.CreateClientShareToFriendUrlTask;
import com.draroza.zenfolio.moments.app.task.CreateFavoritesSetTask;
import com.draroza.zenfolio.moments.app.task.LoadClientFavoritesSetsTask;
import com.draroza.zenfolio.moments.app.task.ShareFavoritesSetTask;
import com.draroza.zenfolio.web.ZenfolioClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FavoritesProviderSimpleImpl implements FavoritesProvider {

    /**
     * Registered listeners. Because this is a HashSet, registering the same listener twice keeps
     * one entry, and it is notified once per event. Every access synchronizes on this set.
     */
    private final Set<OnFavoriteProviderListener> mListeners = new HashSet<OnFavoriteProviderListener>();

    /**
     * Set providers handed out by getFavoriteSetProvider and not yet returned. Each one gets
     * notifyOnUpdateSuccess for every successful create, load, change, share or share-URL
     * operation, whatever its own logins.
     */
    private final Set<FavoritesSetProviderSimpleImpl> mFavoriteSetProviders = new HashSet<FavoritesSetProviderSimpleImpl>();

    /**
     * Receives every task this class builds. Each public operation only submits a task, so results
     * arrive through the task listener, never as a return value.
     */
    private final TaskExecutor mTaskExecutor;

    private final ZenfolioClient mWebClient;
    private final GroupModel mGroupModel;
    private final Config mConfig;

    /**
     * Stores the collaborators shared by all tasks; nothing is loaded or submitted until an
     * operation is called.
     */
    public FavoritesProviderSimpleImpl(TaskExecutor taskExecutor, ZenfolioClient zenfolioClient, GroupModel groupModel, Config config) {
        mTaskExecutor = taskExecutor;
        mWebClient = zenfolioClient;
        mGroupModel = groupModel;
        mConfig = config;
    }

    @Override
    public void createFavoritesSet(final String setName, final String photographerLogin, final String clientLogin, final List<PhotoKey> keysToFavorites) {
        // Only setName, photographerLogin and the keys go to the task. clientLogin is captured by
        // the callbacks, which use the login pair to key the stored set id.
        CreateFavoritesSetTask fsTask = new CreateFavoritesSetTask(mWebClient, setName, photographerLogin, keysToFavorites, new CreateFavoritesSetTask.OnCreateFavoritesSetListener() {

            @Override
            public void onCreateFavoritesSetStarted() {
                notifyOnCreateFavoritesSetStarted(photographerLogin, clientLogin);
            }

            // The id is stored and the model updated before notifying, so listeners and set
            // providers reacting to this success already see the new set's id and favourites.
            @Override
            public void onCreateFavoritesSetSuccess(long id) {
                // update config - store id
                mConfig.setZenfolioClientFavoritesSetId(photographerLogin, clientLogin, id);
                // the new set's photos count as favourites, as after a change
                mGroupModel.changeClientFavoritesSet(id, keysToFavorites, null);
                // notify listeners
                notifyOnCreateFavoritesSetSuccess(id);
            }

            @Override
            public void onCreateFavoritesSetFail(ErrorCode errorCode) {
                notifyOnCreateFavoritesSetError(photographerLogin, clientLogin, errorCode);
            }
        });

        mTaskExecutor.submit(fsTask);
    }

    @Override
    public void loadClientFavoritesSets() {
        // Adds each returned set to the model with null logins, unlike
        // loadOrCreateClientFavoritesSets, and stores no set id in Config.
        LoadClientFavoritesSetsTask fsTask = new LoadClientFavoritesSetsTask(mWebClient, new LoadClientFavoritesSetsTask.OnLoadClientFavoritesSetsListener() {
            @Override
            public void onLoadClientFavoritesSetsSuccess(FavoritesSet[] favoritesSets) {
                // A null result means no sets, as in the sibling methods.
                if (favoritesSets != null) {
                    for (FavoritesSet favoritesSet : favoritesSets) {
                        mGroupModel.addFavoritesSet(favoritesSet.getId(), favoritesSet, null, null /* client favorites */);
                    }
                }
                // Listeners are told even when favoritesSets is null or empty; in that case the
                // length check in notifyOnLoadClientFavoritesSetsSuccess skips the set providers.
                notifyOnLoadClientFavoritesSetsSuccess(favoritesSets);
            }

            @Override
            public void onLoadClientFavoritesSetsStarted() {
                notifyOnLoadClientFavoritesSetsStarted();
            }

            @Override
            public void onLoadClientFavoritesSetsFail(ErrorCode errorCode) {
                notifyOnLoadClientFavoritesSetsError(errorCode);
            }
        });

        mTaskExecutor.submit(fsTask);
    }

    @Override
    public void loadOrCreateClientFavoritesSets(final String name, final String photographerLogin, final String clientLogin, final List<PhotoKey> photoKeysToAdd) {
        // Same load as loadClientFavoritesSets, but the sets are tied to the given logins, and an
        // empty or null result triggers a create.
        LoadClientFavoritesSetsTask fsTask = new LoadClientFavoritesSetsTask(mWebClient, new LoadClientFavoritesSetsTask.OnLoadClientFavoritesSetsListener() {
            @Override
            public void onLoadClientFavoritesSetsSuccess(FavoritesSet[] favoritesSets) {
                if ((favoritesSets != null) && (favoritesSets.length != 0)) {
                    for (FavoritesSet favoritesSet : favoritesSets) {
                        mGroupModel.addFavoritesSet(favoritesSet.getId(), favoritesSet, photographerLogin, clientLogin /* client favorites */);
                        // Runs once per set, so Config ends up holding the last set's id: for
                        // returned ids 5 then 9, the stored id is 9.
                        mConfig.setZenfolioClientFavoritesSetId(photographerLogin, clientLogin, favoritesSet.getId());
                    }
                }
                else {
                    // create favorite set
                    List<PhotoKey> localPhotoKeysToPass = photoKeysToAdd;
                    // A null key list becomes an empty one, so the new set is created with no
                    // photos.
                    if (localPhotoKeysToPass == null) {
                        localPhotoKeysToPass = new ArrayList<PhotoKey>();
                    }
                    createFavoritesSet(name, photographerLogin, clientLogin, localPhotoKeysToPass);
                }
                // Listeners get the load success for an empty result too, right after the create
                // task has been submitted.
                notifyOnLoadClientFavoritesSetsSuccess(favoritesSets);
            }

            @Override
            public void onLoadClientFavoritesSetsStarted() {
                notifyOnLoadClientFavoritesSetsStarted();
            }

            @Override
            public void onLoadClientFavoritesSetsFail(ErrorCode errorCode) {
                notifyOnLoadClientFavoritesSetsError(errorCode);
            }
        });

        mTaskExecutor.submit(fsTask);
    }


    @Override
    public void changeCreateClientFavoritesPhotoCollection(final String photographerLogin, final String clientLogin, final long favoritesSetId, final List<PhotoKey> keysToAdd, final List<PhotoKey> keysToRemove) {
        // -1 is the marker for an unknown set id. Any other value, even one not in the model, goes
        // straight to changeClientFavoritesPhotoCollection.
        if (favoritesSetId == -1) {
            // no known set id yet: load the client's sets first, create one if none exists
            LoadClientFavoritesSetsTask fsTask = new LoadClientFavoritesSetsTask(mWebClient, new LoadClientFavoritesSetsTask.OnLoadClientFavoritesSetsListener() {
                @Override
                public void onLoadClientFavoritesSetsSuccess(FavoritesSet[] favoritesSets) {
                    // Listeners are notified before the create-or-change decision, so they hear of
                    // the load success before the follow-up task is submitted.
                    notifyOnLoadClientFavoritesSetsSuccess(favoritesSets);
                    if ((favoritesSets == null) || (favoritesSets.length == 0)) {
                        // A new set is created under the default name holding keysToAdd.
                        // keysToRemove is not applied, since the set starts with only those keys.
                        createFavoritesSet(Constants.FAVORITE_SET_DEFAULT_NAME, photographerLogin, clientLogin, keysToAdd);
                    }
                    else {
                        // store imported set id
                        final long finalFavoriteSetId = favoritesSets[0].getId();
                        mConfig.setZenfolioClientFavoritesSetId(photographerLogin, clientLogin, finalFavoriteSetId);

                        for (FavoritesSet favoritesSet : favoritesSets) {
                            // Every returned set is registered in the model under the given
                            // logins, not just the one about to be changed.
                            mGroupModel.addFavoritesSet(favoritesSet.getId(), favoritesSet, photographerLogin, clientLogin);
                        }

                        // recall again
                        changeClientFavoritesPhotoCollection(finalFavoriteSetId, keysToAdd, keysToRemove);
                    }
                }

                @Override
                public void onLoadClientFavoritesSetsStarted() {
                    notifyOnLoadClientFavoritesSetsStarted();
                }

                @Override
                public void onLoadClientFavoritesSetsFail(ErrorCode errorCode) {
                    // A failed load ends the chain: no create or change is attempted, and only the
                    // load-error listeners hear about it.
                    notifyOnLoadClientFavoritesSetsError(errorCode);
                }
            });

            mTaskExecutor.submit(fsTask);

        }
        else {
            changeClientFavoritesPhotoCollection(favoritesSetId, keysToAdd, keysToRemove);
        }

    }

    @Override
    public void changeClientFavoritesPhotoCollection(final long favoritesSetId, final List<PhotoKey> keysToAdd, final List<PhotoKey> keysToRemove) {
        // keysToAdd and keysToRemove go to the server in one task; on success the same lists are
        // replayed into the model.
        ChangeClientFavoritesPhotoCollectionTask fsTask = new ChangeClientFavoritesPhotoCollectionTask(mWebClient, favoritesSetId, keysToAdd, keysToRemove, new ChangeClientFavoritesPhotoCollectionTask.OnChangeClientFavoritesPhotoCollectionListener() {
            @Override
            public void onChangeClientFavoritesPhotoCollectionSuccess(long id) {
                // The model is updated with the id the task reports before listeners and set
                // providers are notified, so both see the updated favourites.
                mGroupModel.changeClientFavoritesSet(id, keysToAdd, keysToRemove);
                notifyOnChangeClientFavoritesPhotoCollectionSuccess(id);
            }

            @Override
            public void onChangeClientFavoritesPhotoCollectionStarted(long id) {
                notifyOnChangeClientFavoritesPhotoCollectionStarted(id);
            }

            @Override
            public void onChangeClientFavoritesPhotoCollectionFail(long id, ErrorCode errorCode) {
                notifyOnChangeClientFavoritesPhotoCollectionError(id, errorCode);
            }
        });

        mTaskExecutor.submit(fsTask);
    }

    @Override
    public void shareFavoritesSet(long favoritesSetId, String favoritesSetName, String sharerName, String sharerEmail, String sharerMessage) {
        // Sharing changes no local state. Only the notifications differ by outcome, and success
        // still refreshes every set provider.
        ShareFavoritesSetTask fsTask = new ShareFavoritesSetTask(mWebClient, favoritesSetId, favoritesSetName, sharerName, sharerEmail, sharerMessage, new ShareFavoritesSetTask.OnShareFavoritesSetListener() {
            @Override
            public void onShareFavoritesSetStarted(long id) {
                notifyOnShareFavoritesSetStarted(id);
            }

            @Override
            public void onShareFavoritesSetSuccess(long id) {
                notifyOnShareFavoritesSetSuccess(id);
            }

            @Override
            public void onShareFavoritesSetFail(long id, ErrorCode errorCode) {
                notifyOnShareFavoritesSetError(id, errorCode);
            }
        });

        mTaskExecutor.submit(fsTask);
    }

    @Override
    public void createClientShareToFriendUrl(long favoritesSetId, boolean readOnly) {
        // readOnly is passed through to the task. The resulting URL reaches listeners only, while
        // set providers get just the id.
        CreateClientShareToFriendUrlTask csTask = new CreateClientShareToFriendUrlTask(mWebClient, favoritesSetId, readOnly, new CreateClientShareToFriendUrlTask.OnCreateClientShareToFriendUrlListener() {
            @Override
            public void onCreateClientShareToFriendUrlSuccess(long id, String sharedFriendUrl) {
                notifyOnCreateClientShareToFriendUrlSuccess(id, sharedFriendUrl);
            }

            @Override
            public void onCreateClientShareToFriendUrlStarted(long id) {
                notifyOnCreateClientShareToFriendUrlStarted(id);
            }

            @Override
            public void onCreateClientShareToFriendUrlFail(long id, ErrorCode errorCode) {
                notifyOnCreateClientShareToFriendUrlError(id, errorCode);
            }
        });

        mTaskExecutor.submit(csTask);
    }


    //
    // protected notify methods
    //
    protected void notifyOnCreateFavoritesSetSuccess(long favoritesSetId) {
        // Listeners are called while the lock is held. A callback that registers or unregisters a
        // listener from the same thread would change the HashSet mid-iteration and throw
        // ConcurrentModificationException.
        synchronized (mListeners) {
            for (OnFavoriteProviderListener listener : mListeners) {
                listener.onCreateFavoritesSetSuccess(favoritesSetId);
            }
        }
        // Every outstanding set provider is refreshed with true, whichever client the id belongs
        // to.
        synchronized (mFavoriteSetProviders) {
            for (FavoritesSetProviderSimpleImpl setProvider : mFavoriteSetProviders) {
                setProvider.notifyOnUpdateSuccess(favoritesSetId, true);
            }
        }
    }

    /**
     * Started and Error notifications reach listeners only, never the set providers.
     */
    protected void notifyOnCreateFavoritesSetStarted(String photographerLogin, String clientLogin) {
        synchronized (mListeners) {
            for (OnFavoriteProviderListener listener : mListeners) {
                listener.onCreateFavoritesSetStarted();
            }
        }
    }

    protected void notifyOnCreateFavoritesSetError(String photographerLogin, String clientLogin, ErrorCode errorCode) {
        synchronized (mListeners) {
            for (OnFavoriteProviderListener listener : mListeners) {
                listener.onCreateFavoritesSetError(errorCode);
            }
        }
    }

    protected void notifyOnLoadClientFavoritesSetsSuccess(FavoritesSet[] sets) {
        synchronized (mListeners) {
            for (OnFavoriteProviderListener listener : mListeners) {
                listener.onLoadClientFavoritesSetsSuccess(sets);
            }
        }
        // Set providers hear nothing for a null or empty result. Otherwise each provider gets one
        // call per set, so 2 sets and 3 providers make 6 calls.
        if ((sets != null) && (sets.length > 0)) {
            synchronized (mFavoriteSetProviders) {
                for (FavoritesSet favoritesSet : sets) {
                    for (FavoritesSetProviderSimpleImpl setProvider : mFavoriteSetProviders) {
                        setProvider.notifyOnUpdateSuccess(favoritesSet.getId(), true);
                    }
                }
            }
        }
    }

    protected void notifyOnLoadClientFavoritesSetsStarted() {
        synchronized (mListeners) {
            for (OnFavoriteProviderListener listener : mListeners) {
                listener.onLoadClientFavoritesSetsStarted();
            }
        }
    }

    protected void notifyOnLoadClientFavoritesSetsError(ErrorCode errorCode) {
        synchronized (mListeners) {
            for (OnFavoriteProviderListener listener : mListeners) {
                listener.onLoadClientFavoritesSetsError(errorCode);
            }
        }
    }

    protected void notifyOnChangeClientFavoritesPhotoCollectionSuccess(long id) {
        synchronized (mListeners) {
            for (OnFavoriteProviderListener listener : mListeners) {
                listener.onChangeClientFavoritesPhotoCollectionSuccess(id);
            }
        }
        synchronized (mFavoriteSetProviders) {
            for (FavoritesSetProviderSimpleImpl setProvider : mFavoriteSetProviders) {
                setProvider.notifyOnUpdateSuccess(id, true);
            }
        }
    }

    protected void notifyOnChangeClientFavoritesPhotoCollectionStarted(long id) {
        synchronized (mListeners) {
            for (OnFavoriteProviderListener listener : mListeners) {
                listener.onChangeClientFavoritesPhotoCollectionStarted(id);
            }
        }
    }

    protected void notifyOnChangeClientFavoritesPhotoCollectionError(long id, ErrorCode errorCode) {
        synchronized (mListeners) {
            for (OnFavoriteProviderListener listener : mListeners) {
                listener.onChangeClientFavoritesPhotoCollectionError(id, errorCode);
            }
        }
    }

    protected void notifyOnShareFavoritesSetError(long id, ErrorCode errorCode) {
        synchronized (mListeners) {
            for (OnFavoriteProviderListener listener : mListeners) {
                listener.onShareFavoritesSetError(id, errorCode);
            }
        }
    }

    protected void notifyOnShareFavoritesSetStarted(long id) {
        synchronized (mListeners) {
            for (OnFavoriteProviderListener listener : mListeners) {
                listener.onShareFavoritesSetStarted(id);
            }
        }
    }

    protected void notifyOnShareFavoritesSetSuccess(long id) {
        synchronized (mListeners) {
            for (OnFavoriteProviderListener listener : mListeners) {
                listener.onShareFavoritesSetSuccess(id);
            }
        }
        synchronized (mFavoriteSetProviders) {
            for (FavoritesSetProviderSimpleImpl setProvider : mFavoriteSetProviders) {
                setProvider.notifyOnUpdateSuccess(id, true);
            }
        }
    }


    protected void notifyOnCreateClientShareToFriendUrlError(long id, ErrorCode errorCode) {
        synchronized (mListeners) {
            for (OnFavoriteProviderListener listener : mListeners) {
                listener.onCreateClientShareToFriendUrlError(id, errorCode);
            }
        }
    }

    protected void notifyOnCreateClientShareToFriendUrlStarted(long id) {
        synchronized (mListeners) {
            for (OnFavoriteProviderListener listener : mListeners) {
                listener.onCreateClientShareToFriendUrlStarted(id);
            }
        }
    }

    protected void notifyOnCreateClientShareToFriendUrlSuccess(long id, String url) {
        synchronized (mListeners) {
            for (OnFavoriteProviderListener listener : mListeners) {
                listener.onCreateClientShareToFriendUrlSuccess(id, url);
            }
        }
        synchronized (mFavoriteSetProviders) {
            for (FavoritesSetProviderSimpleImpl setProvider : mFavoriteSetProviders) {
                setProvider.notifyOnUpdateSuccess(id, true);
            }
        }
    }

    @Override
    public void registerOnUpdateListener(OnFavoriteProviderListener listener) {
        // Duplicates are ignored by the HashSet. The lock keeps registration from racing a
        // notification loop on another thread.
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    @Override
    public void unregisterOnUpdateListener(OnFavoriteProviderListener listener) {
        synchronized (mListeners) {
            // Removing a listener that was never registered does nothing.
            mListeners.remove(listener);
        }
    }

    @Override
    public boolean isPhotoFavorite(PhotoKey photoKey, String photographerLogin, String clientLogin) {
        // Answered synchronously from GroupModel; no task is submitted.
        return mGroupModel.isPhotoFavorite(photoKey, photographerLogin, clientLogin);
    }



    @Override
    public FavoritesSetProvider getFavoriteSetProvider(String photographerLogin, String clientLogin) {
        // Each call builds a fresh provider bound to the logins and to this instance, even for
        // logins already served, and registers it for success updates.
        FavoritesSetProviderSimpleImpl result = new FavoritesSetProviderSimpleImpl(photographerLogin, clientLogin, this, mTaskExecutor, mWebClient, mGroupModel, mConfig);
        synchronized (mFavoriteSetProviders) {
            mFavoriteSetProviders.add(result);
        }
        return result;
    }

    @Override
    public void returnFavoriteSetProvider(FavoritesSetProvider clientFavoritesSetProvider) {
        synchronized (mFavoriteSetProviders) {
            // Only an instance obtained from getFavoriteSetProvider is found; anything else is a
            // no-op. Until it is returned, a provider stays referenced here and keeps receiving
            // updates.
            mFavoriteSetProviders.remove(clientFavoritesSetProvider);
        }
    }
}
