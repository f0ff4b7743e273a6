/*
 * Declares the storage contract for signed-in users, group hierarchies, moments, photos, quick
 * blog post drafts and per-user default upload gallery settings. Most writes return a boolean
 * success flag, and records are keyed by username, group id, photo id or moment id. Group data
 * goes in and out as GroupHierarchy objects, which carry the to-go flag and sync timestamps
 * alongside the group element. Photo lists come either as a List or as the nested Iterator, which
 * gives positional access and a close method. Moments can be listed in one of three
 * MomentsSortOrder orders.
 */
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
 * settings.
 */
public interface DataProvider {

    /**
     * The check takes a change number along with the sign-in id, while storeSignIn takes a group
     * id and the SignIn object.
     */
    boolean hasSignIn(long signInId, int changeNumber);

    boolean storeSignIn(long groupId, SignIn signIn);

    boolean hasUser(String username);

    boolean storeUser(UserWithOptions user);

    UserWithOptions getUser(String username);

    List<UserWithOptions> getUserList();

    List<String> getUsernameList();

    int getUsersCount();

    boolean deleteUser(String username);

    boolean hasGroupHierarchy(long groupId);

    boolean storeGroupHierarchy(GroupHierarchy groupHierarchy);

    boolean storeGroupHierarchyList(Collection<GroupHierarchy> groupHierarchies);

    boolean updateGroupHierarchy(GroupHierarchy groupHierarchy);

    /**
     * Sets only the to-go flag for one group; isGroupToGo reads it back, and GroupHierarchy keeps
     * the same flag as isToGo.
     */
    boolean setGroupHierarchyToGo(long groupId, boolean toGo);

    /**
     * includePhotos also loads a photo set's photos.
     */
    GroupHierarchy getGroupHierarchy(long groupId, boolean includePhotos);

    boolean isGroupToGo(long groupId);

    boolean deleteGroupHierarchy(long id);

    Date getGroupDateAdded(long id);
    String getGroupType(long id);
    String getGroupTitle(long id);
    /**
     * Returns a boxed Integer, so an implementation can return null where a count is not known.
     */
    Integer getGroupChildItemCount(long id);
    /**
     * GroupHierarchy.getParentGroupId, by comparison, gives ConstantValues.INVALID_ID when the
     * element has no parent groups.
     */
    long getParentGroupId(long id);

    boolean hasRootGroupHierarchy(String username);

    boolean storeRootGroupHierarchy(String username, long rootGroupId);

    /**
     * Boxed Long, so null is a possible result, unlike the long-returning getters.
     */
    Long getGroupHierarchyCn(String username);
    GroupHierarchy getRootGroupHierarchy(String username);

    /**
     * Stores the change number together with the sync outcome;
     * storeGroupHierarchySynchronizationResult below stores the outcome alone.
     */
    boolean storeGroupHierarchyCn(long groupHierarchyCn, boolean syncSuccess, Date syncDate, String username);

    /**
     * The pair holds the success flag and the date of the last group hierarchy synchronization for
     * this user.
     */
    Pair<Boolean, Date> getGroupHierarchySynchronizationResult(String username);
    boolean storeGroupHierarchySynchronizationResult(boolean syncSuccess, Date syncDate, String username);

    boolean updateGroupElement(GroupElement groupElement);

    boolean updateGroupAccessControl(long groupId, AccessUpdater updater);

    boolean deleteMoment(long momentId);

    /**
     * The returned long identifies the stored moment; deleteMoment takes a momentId of the same
     * type.
     */
    long storeToMoments(String username, long groupId);

    /**
     * Takes one of the three MomentsSortOrder values, NONE included.
     */
    List<Moment> getMoments(MomentsSortOrder sortOrder, String username);

    long getMomentForGroup(long groupId);

    List<Long> getUserMoments(String username);

    int getUserMomentsCount(String username);

    String getUsernameForMoment(long momentId);

    int getToGoListSize(String username);

    /**
     * Returns the nested Iterator type rather than java.util.Iterator; the caller reads values by
     * position and calls close when done.
     */
    Iterator<Photo> getGroupInternalPhotoList(long id);

    List<Photo> getPhotos(List<Long> photoIds);
    Photo getPhoto(long id);

    List<Photo> getPhotos(long groupId);
    /**
     * The two getPhotoIterator overloads mirror the List-returning getPhotos overloads, one
     * selecting by group id and one by a list of photo ids.
     */
    Iterator<Photo> getPhotoIterator(long groupId);
    Iterator<Photo> getPhotoIterator(List<Long> photoIds);

    List<GroupHierarchy> listToGoGroupHierarchy(String username);

    /**
     * Drafts are keyed by group id, one QuickBlogPostData per group.
     */
    boolean storeQuickBlogPostDraft(long groupId, QuickBlogPostData data);
    QuickBlogPostData getQuickBlogPostDraft(long groupId);

    /**
     * Each of the four default upload gallery fields has its own getter and setter per username,
     * so a caller changing the gallery must store each field it wants to change.
     */
    String getDefaultUploadGalleryTitle(String username);
    long getDefaultUploadGalleryId(String username);
    String getDefaultUploadGalleryPhotoUploadUrl(String username);
    String getDefaultUploadGalleryVideoUploadUrl(String username);
    boolean storeDefaultUploadGalleryTitle(String username, String galleryTitle);
    boolean storeDefaultUploadGalleryId(String username, long galleryId);
    boolean storeDefaultUploadGalleryPhotoUploadUrl(String username, String photoUploadUrl);
    boolean storeDefaultUploadGalleryVideoUploadUrl(String username, String videoUploadUrl);

    boolean updatePhotoAccessControl(long photoId, AccessUpdater updater);

    boolean updatePhotoVideoUrl(long photoId, String url);

    boolean updatePhoto(Photo photo, InformationLevel informationLevel);

    /**
     * Plain mutable holder with public fields and no checks; keywords may be null or empty.
     */
    public class QuickBlogPostData {
        public String title, caption;
        public String[] keywords;
    }

    /**
     * Because java.util.Iterator is not imported, the unqualified name Iterator inside
     * DataProvider refers to this nested interface.
     */
    public interface Iterator<T> {
        boolean moveToPosition(int index);
        boolean moveToNext();
        T value();
        T getAt(int index);
        int getCount();
        void close();
    }

    static public enum MomentsSortOrder {
        NEWEST_FIRST,
        OLDEST_FIRST,
        NONE
    }
}
