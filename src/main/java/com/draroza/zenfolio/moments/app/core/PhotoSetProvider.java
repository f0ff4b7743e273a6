/*
 * Contract for a single photo set source: listeners register for update events, refresh starts a
 * load, and the accessors expose the set's photos, owner, web link and access realm.
 */
package com.draroza.zenfolio.moments.app.core;

import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.ZenfolioObject;

import java.util.List;

public interface PhotoSetProvider {
    public void unregisterOnUpdateListener(OnPhotoSetProviderListener listener);

    public void registerOnUpdateListener(OnPhotoSetProviderListener listener);

    void refresh(boolean syncImages);

    String getTitle();

    String getCaption();

    Photo getItem(int position);

    int getCount();

    String getUsername();

    Long getId();

    boolean hasSameRealm(long realmId);

    AccessDescriptor getAccessDescriptor();

    ZenfolioObject getZenfolioObject();

    List<Long> getUnlockedRealms();

    String getOwnerName();

    boolean isRealmUnlocked(long realm);

    String getWebLink();

    /**
     * Every callback carries the photo set id; in PhotoSetProviderSimpleImpl the error code is
     * null when no server error code was obtained.
     */
    public interface OnPhotoSetProviderListener {
        public void onPhotoSetUpdateStarted(long photoSetId);

        public void onPhotoSetUpdateSuccess(long photoSetId, boolean updatedFromServer);

        public void onPhotoSetUpdateProgress(long photoSetId);

        public void onPhotoSetUpdateError(long photoSetId, ErrorCode errorCode);
    }
}
