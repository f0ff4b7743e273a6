/*
 * Contract for loading single photos at a chosen InformationLevel, with a lookup of already loaded
 * photos and listeners told when a load starts, succeeds or fails.
 */
package com.draroza.zenfolio.moments.app.core;

import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.Photo;

public interface PhotoProvider {

    interface OnPhotoProviderListener {
        void onPhotoUpdateStarted(long id);

        void onPhotoUpdateSuccess(Photo photo, InformationLevel informationLevel);

        void onPhotoUpdateError(long id);
    }

    Photo getPhoto(long id);

    void load(boolean oneTimeOnly, long id, InformationLevel informationLevel);

    void registerOnUpdateListener(final OnPhotoProviderListener onPhotoProviderListener);

    void unregisterOnUpdateListener(final OnPhotoProviderListener onPhotoProviderListener);
}
