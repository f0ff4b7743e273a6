/*
 * Declares how a client's favorites sets are created, loaded, changed and shared, and how the
 * results come back. The operation methods return nothing: each outcome is reported through a
 * Started, Success and Error callback on every registered OnFavoriteProviderListener, so a caller
 * registers a listener before starting an operation. Two lookups answer synchronously: whether a
 * photo is a favorite, and which per-client set provider to use. A set provider obtained here is
 * meant to be handed back through returnFavoriteSetProvider when no longer needed.
 */
package com.draroza.zenfolio.moments.app.core;

import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.model.dto.PhotoKey;

import java.util.List;

public interface FavoritesProvider {

    /**
     * Each operation has a Started, Success and Error callback. The set-specific callbacks carry
     * the favorites set id, so one listener can tell operations on different sets apart.
     */
    public interface OnFavoriteProviderListener {
        void onCreateFavoritesSetStarted();
        void onCreateFavoritesSetSuccess(long createdFavoritesSetId);
        void onCreateFavoritesSetError(ErrorCode errorCode);

        void onLoadClientFavoritesSetsStarted();
        void onLoadClientFavoritesSetsSuccess(FavoritesSet[] loadedFavoritesSets);
        void onLoadClientFavoritesSetsError(ErrorCode errorCode);

        void onChangeClientFavoritesPhotoCollectionStarted(long favoritesSetId);
        void onChangeClientFavoritesPhotoCollectionSuccess(long favoritesSetId);
        void onChangeClientFavoritesPhotoCollectionError(long favoritesSetId, ErrorCode errorCode);

        void onShareFavoritesSetStarted(long favoritesSetId);
        void onShareFavoritesSetSuccess(long favoritesSetId);
        void onShareFavoritesSetError(long favoritesSetId, ErrorCode errorCode);

        void onCreateClientShareToFriendUrlStarted(long favoritesSetId);
        void onCreateClientShareToFriendUrlSuccess(long favoritesSetId, String sharedUrl);
        void onCreateClientShareToFriendUrlError(long favoritesSetId, ErrorCode errorCode);
    }

    void createFavoritesSet(String setName, String photographerLogin, String clientLogin, List<PhotoKey> keysToFavorites);

    void loadClientFavoritesSets();

    void loadOrCreateClientFavoritesSets(String name, String photographerLogin, String clientLogin, List<PhotoKey> photoKeysToAdd);

    /**
     * A favoritesSetId of -1 means no set id is known yet. The implementation then loads the
     * client's sets, or creates one, before applying the change.
     */
    void changeCreateClientFavoritesPhotoCollection(String photographerLogin, String clientLogin, long favoritesSetId, List<PhotoKey> keysToAdd, List<PhotoKey> keysToRemove);

    void changeClientFavoritesPhotoCollection(long favoritesSetId, List<PhotoKey> keysToAdd, List<PhotoKey> keysToRemove);

    void shareFavoritesSet(long favoritesSetId, String favoritesSetName, String sharerName, String sharerEmail, String sharerMessage);

    void createClientShareToFriendUrl(long favoritesSetId, boolean readOnly);

    void registerOnUpdateListener(OnFavoriteProviderListener listener);

    void unregisterOnUpdateListener(OnFavoriteProviderListener listener);

    boolean isPhotoFavorite(PhotoKey photoKey, String photographerLogin, String clientLogin);

    /**
     * Every call yields a new provider, which keeps receiving success updates until it is passed
     * to returnFavoriteSetProvider.
     */
    FavoritesSetProvider getFavoriteSetProvider(String photographerLogin, String clientLogin);

    void returnFavoriteSetProvider(FavoritesSetProvider clientFavoritesSetProvider);

}
