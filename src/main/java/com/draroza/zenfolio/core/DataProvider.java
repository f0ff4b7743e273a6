package com.draroza.zenfolio.core;

import android.util.Pair;

import com.draroza.zenfolio.model.dto.AccessUpdater;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.SignIn;
import com.draroza.zenfolio.model.dto.UserWithOptions;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Storage contract for signed-in users, group trees, moments, photos and default upload gallery
 * settings. Several lookups and writes are keyed by oauthToken rather than username.
 */
public interface DataProvider {

    boolean hasSignIn(long signInCn, int endpoint);

    boolean storeSignIn(long signInCn, SignIn signIn);

    boolean hasUser(String username);

    boolean storeUser(UserWithOptions user);

    UserWithOptions getUser(String username);

    List<UserWithOptions> getUserList();

    List<String> getUsernameList();

    int getUsersCount();

    boolean deleteUser(String username);

    boolean hasGroupHierarchy(long groupId);

    boolean storeGroupHierarchy(GroupHierarchy group);

    boolean storeGroupHierarchyList(Collection<GroupHierarchy> group);

    boolean updateGroupHierarchy(GroupHierarchy group);

    boolean setGroupHierarchyToGo(long groupId, boolean toGo);

    /**
     * The toGo argument is part of the lookup, so the same groupId can resolve differently
     * depending on the flag.
     */
    GroupHierarchy getGroupHierarchy(long groupId, boolean toGo);

    boolean isGroupToGo(long groupId);

    boolean deleteGroupHierarchy(long id);

    Date getGroupDateAdded(long id);
    String getGroupType(long id);
    String getGroupTitle(long id);
    Integer getGroupChildItemCount(long id);
    long getParentGroupId(long id);

    boolean hasRootGroupHierarchy(String username);

    boolean storeRootGroupHierarchy(String username, long cn);

    /**
     * Boxed return type, so null can stand for no stored value.
     */
    Long getGroupHierarchyCn(String username);
    GroupHierarchy getRootGroupHierarchy(String username);

    boolean storeGroupHierarchyCn(long rootGroupCn, boolean toGo, Date groupUpdatedCreated, String oauthToken);

    /**
     * The pair holds the success flag and the date of the last group hierarchy synchronization for
     * this token.
     */
    Pair<Boolean, Date> getGroupHierarchySynchronizationResult(String oauthToken);
    boolean storeGroupHierarchySynchronizationResult(boolean success, Date date, String oauthToken);

    boolean updateGroupElement(GroupElement groupElement);

    boolean updateGroupAccessControl(long groupId, AccessUpdater updater);

    boolean deleteMoment(long uniqueId);

    /**
     * The returned long identifies the stored moment; deleteMoment takes a uniqueId of the same
     * type.
     */
    long storeToMoments(String oauthToken, long groupId);

    List<Moment> getMoments(MomentsSortOrder sortOrder, String oauthToken);

    long getMomentForGroup(long id);

    List<Long> getUserMoments(String oauthToken);

    int getUserMomentsCount(String oauthToken);

    String getUsernameForMoment(long groupId);

    int getToGoListSize(String oauthToken);

    /**
     * Returns a positional cursor rather than a list; callers must call close() when done.
     */
    Iterator<Photo> getGroupInternalPhotoList(long id);

    List<Photo> getPhotos(List<Long> photoIds);
    Photo getPhoto(long id);

    List<Photo> getPhotos(long groupId);
    Iterator<Photo> getPhotoIterator(long groupId);
    Iterator<Photo> getPhotoIterator(List<Long> photos);

    List<GroupHierarchy> listToGoGroupHierarchy(String oauthToken);

    boolean storeQuickBlogPostDraft(long groupId, QuickBlogPostData data);
    QuickBlogPostData getQuickBlogPostDraft(long groupId);

    String getDefaultUploadGalleryTitle(String oauthToken);
    long getDefaultUploadGalleryId(String oauthToken);
    String getDefaultUploadGalleryPhotoUploadUrl(String oauthToken);
    String getDefaultUploadGalleryVideoUploadUrl(String oauthToken);
    boolean storeDefaultUploadGalleryTitle(String oauthToken, String galleryTitle);
    boolean storeDefaultUploadGalleryId(String oauthToken, long galleryId);
    boolean storeDefaultUploadGalleryPhotoUploadUrl(String oauthToken, String photoUploadUrl);
    boolean storeDefaultUploadGalleryVideoUploadUrl(String oauthToken, String videoUploadUrl);

    boolean updatePhotoAccessControl(long photoId, AccessUpdater updater);

    boolean updatePhotoVideoUrl(long photoId, String url);

    boolean updatePhoto(Photo photo, InformationLevel informationLevel);

    /**
     * Plain mutable holder for a draft per group; any field, including keywords, may be left null.
     */
    public class QuickBlogPostData {
        public String title, caption;
        public String[] keywords;
    }

    /**
     * Cursor-style access: move to a position, then read value(). getAt reads by index directly.
     * close() belongs to the contract, so every iterator obtained must be closed.
     */
    public interface Iterator<T> {
        boolean moveToPosition(int index);
        boolean moveToNext();
        T value();
        T getAt(int index);
        int getCount();
        void close();
    }

    /**
     * NONE leaves the order up to the store.
     */
    static public enum MomentsSortOrder {
        NEWEST_FIRST,
        OLDEST_FIRST,
        NONE
    }
}
