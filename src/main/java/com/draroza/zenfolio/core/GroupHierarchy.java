/*
 * Wraps one group element, either a Group or a PhotoSet, together with its owner username, to-go
 * flag and sync timestamps. Type-specific methods compare getObjectType with Group.NAME or
 * PhotoSet.NAME, then cast and edit the element in place. Edits copy the child or photo array into
 * an ArrayList, change it, write it back as a new array and adjust the matching counters. Every
 * successful edit stamps lastUpdated with the current time, and getToGoStatus compares that stamp
 * with toGoLastSynced to report whether the offline copy is current.
 */
package com.draroza.zenfolio.core;

import com.draroza.zenfolio.model.dto.AccessUpdater;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class GroupHierarchy {

    /**
     * Most methods dereference this without a null check, so it must be set before any add, delete
     * or update call.
     */
    private GroupElement groupElement;
    private boolean isToGo = false;
    private Date lastSynced;
    /**
     * Null means the to-go copy was never synced, which getToGoStatus reports as TO_GO.
     */
    private Date toGoLastSynced;
    /**
     * Stamped by each edit method; getToGoStatus uses it to detect changes after the last to-go
     * sync.
     */
    private Date lastUpdated;
    private String username;

    public GroupElement getGroupElement() {
        return groupElement;
    }

    public void setGroupElement(GroupElement groupElement) {
        this.groupElement = groupElement;
    }

    public boolean hasParentGroup() {
        return hasParentGroup(this.groupElement);
    }

    /**
     * Only Group and PhotoSet elements can report parents; any other object type, a null element,
     * or a null or empty parent array gives false.
     */
    public static boolean hasParentGroup(GroupElement groupElement) {
        long[] parentGroups = null;
        if (groupElement != null) {
            if (groupElement.getObjectType().equals(Group.NAME)) {
                parentGroups = ((Group) groupElement).getParentGroups();
            } else if (groupElement.getObjectType().equals(PhotoSet.NAME)) {
                parentGroups = ((PhotoSet) groupElement).getParentGroups();
            }
        }
        return (parentGroups != null && parentGroups.length > 0);
    }

    /**
     * Takes the last entry of the parent id array: parents [1, 4, 12] give 12. A null element,
     * another object type, or a missing or empty array gives INVALID_ID.
     */
    public long getParentGroupId() {
        long parentGroupId = ConstantValues.INVALID_ID;
        if (groupElement != null) {
            long[] parentGroups = null;
            if (groupElement.getObjectType().equals(Group.NAME)) {
                parentGroups = ((Group) groupElement).getParentGroups();
            } else if (groupElement.getObjectType().equals(PhotoSet.NAME)) {
                parentGroups = ((PhotoSet) groupElement).getParentGroups();
            }
            if (parentGroups != null && parentGroups.length > 0) {
                return parentGroups[parentGroups.length - 1];
            }
        }
        return parentGroupId;
    }

    public Date getLastSynced() {
        return lastSynced;
    }

    public void setLastSynced(Date lastSynced) {
        this.lastSynced = lastSynced;
    }

    public Date getToGoLastSynced() {
        return toGoLastSynced;
    }

    public void setToGoLastSynced(Date toGoLastSynced) {
        this.toGoLastSynced = toGoLastSynced;
    }

    public boolean isToGo() {
        return isToGo;
    }

    public void setToGo(boolean isToGo) {
        this.isToGo = isToGo;
    }

    public Photo getTitlePhoto() {
        if (groupElement != null) {
            if (groupElement.getObjectType().equals(Group.NAME)) {
                return ((Group) groupElement).getTitlePhoto();
            } else if (groupElement.getObjectType().equals(PhotoSet.NAME)) {
                return ((PhotoSet) groupElement).getTitlePhoto();
            }
        }
        return null;
    }

    /**
     * lastUpdated is stamped whenever an element exists, even when its type matches neither Group
     * nor PhotoSet and false is returned.
     */
    public boolean setTitlePhoto(Photo photo) {
        boolean updated = false;
        if (groupElement != null) {
            if (groupElement.getObjectType().equals(Group.NAME)) {
                ((Group) groupElement).setTitlePhoto(photo);
                updated = true;
            } else if (groupElement.getObjectType().equals(PhotoSet.NAME)) {
                ((PhotoSet) groupElement).setTitlePhoto(photo);
                updated = true;
            }
            setLastUpdated(new Date());
        }
        return updated;
    }

    // Only implemented for 'inside' groups
    public GroupElement[] getChildGroupElements() {
        // Gives null for photo sets, a null element, or a group whose elements array is null.
        if (groupElement != null && groupElement.getObjectType().equals(Group.NAME)) {
            Group group = (Group) groupElement;
            if (group != null) {
                if (group.getElements() != null) {
                    return group.getElements();
                }
            }
        }
        return null;
    }

    // Only implemented for 'inside' groups
    public boolean deleteGroupElement(long groupId) {
        // Removes only the first child whose id matches. The elements array must be non-null,
        // since Arrays.asList is applied to it directly.
        if (getGroupElement().getObjectType().equals(Group.NAME)) {
            Group thisGroup = (Group) getGroupElement();
            List<GroupElement> groupElements = new ArrayList<>(Arrays.asList(thisGroup.getElements()));
            for (int j = 0; j < groupElements.size(); j++) {
                if (groupElements.get(j).getId() == groupId) {
                    groupElements.remove(j);
                    break;
                }
            }
            // A list as long as the original array means no child matched, so the counters and
            // lastUpdated stay untouched.
            if (groupElements.size() == thisGroup.getElements().length) {
                return false;
            }
            thisGroup.setElements(groupElements.toArray(new GroupElement[0]));
            // Both counters drop by one for every removed child, whatever its type.
            thisGroup.setSubGroupCount(thisGroup.getSubGroupCount() - 1);
            thisGroup.setImmediateChildrenCount(thisGroup.getImmediateChildrenCount() - 1);
            setLastUpdated(new Date());
            return true;
        }
        return false;
    }

    /**
     * Children can only be added to a Group; other types return false without changes.
     * this.groupElement must be non-null.
     */
    public boolean addGroupElement(GroupElement groupElement, int index) {
        if (this.groupElement.getObjectType().equals(Group.NAME)) {
            Group group = (Group) this.groupElement;
            List<GroupElement> groupElements = new ArrayList<>(Arrays.asList(group.getElements()));
            // INVALID_INDEX (-1) or an index at or past the end appends; a smaller index inserts.
            // With 3 children, index 1 inserts at position 1 and index 5 appends. Other negative
            // values reach List.add(index, ...), which throws IndexOutOfBoundsException.
            if (index == ConstantValues.INVALID_INDEX) {
                groupElements.add(groupElement);
            } else if (index < groupElements.size()) {
                groupElements.add(index, groupElement);
            } else {
                groupElements.add(groupElement);
            }
            group.setElements(groupElements.toArray(new GroupElement[0]));
            group.setSubGroupCount(group.getSubGroupCount() + 1);
            group.setImmediateChildrenCount(group.getImmediateChildrenCount() + 1);
            setLastUpdated(new Date());
            return true;
        } else if (this.groupElement.getObjectType().equals(PhotoSet.NAME)) {
        }
        return false;
    }

    public boolean updatePhoto(long photoId, Photo updatedPhotoObject) {
        // Casts before any type check, so the element must be a PhotoSet; a null element passes
        // the cast and returns false.
        PhotoSet photoSet = (PhotoSet) getGroupElement();
        boolean found = false;
        if (photoSet != null && photoSet.getPhotos() != null) {
            for (int i = 0; i < photoSet.getPhotos().length; i++) {
                if ((photoSet.getPhotos())[i].getId() == photoId) {
                    (photoSet.getPhotos())[i] = updatedPhotoObject;
                    setLastUpdated(new Date());
                    found = true;
                    break;
                }
            }
            // An id not found in the set is added at the end through addPhoto, which also raises
            // photoCount by one.
            if (!found) {
                return addPhoto(updatedPhotoObject, ConstantValues.INVALID_INDEX);
            }
            return true;
        }
        return found;
    }

    /**
     * Photo ids may come in any order; ids not present are ignored. Returns false only when the
     * element is not a PhotoSet.
     */
    public boolean deletePhotos(long... photoIds) {
        if (getGroupElement().getObjectType().equals(PhotoSet.NAME)) {
            PhotoSet photoSet = (PhotoSet) getGroupElement();
            List<Photo> photos = new ArrayList<>(Arrays.asList(photoSet.getPhotos()));
            // After a removal, j is decremented so the element that shifted into slot j is checked
            // too. With ids [5, 7, 9] and arguments 7 and 9: removing 7 at j = 1 leaves [5, 9], j
            // returns to 1 and 9 is removed, leaving [5].
            for (int j = 0; j < photos.size(); j++) {
                for (long photoId : photoIds) {
                    if (photos.get(j).getId() == photoId) {
                        photos.remove(j);
                        // re-check the element that moved into this slot
                        j--;
                        break;
                    }
                }
            }
            // The photo count drops by the actual number removed: 3 - 1 = 2 in that example.
            int removedCount = photoSet.getPhotos().length - photos.size();
            photoSet.setPhotos(photos.toArray(new Photo[0]));
            photoSet.setPhotoCount(photoSet.getPhotoCount() - removedCount);
            setLastUpdated(new Date());
            // Still reports true and stamps lastUpdated when nothing was removed.
            return true;
        }
        return false;
    }

    public boolean addPhoto(Photo photoToAdd, int index) {
        if (getGroupElement().getObjectType().equals(PhotoSet.NAME)) {
            PhotoSet photoSet = (PhotoSet) getGroupElement();
            List<Photo> photos = new ArrayList<>(Arrays.asList(photoSet.getPhotos()));
            // Same index rules as addGroupElement: -1 or an index at or past the end appends,
            // otherwise the photo is inserted at that index.
            if (index == ConstantValues.INVALID_INDEX) {
                photos.add(photoToAdd);
            } else if (index < photos.size()) {
                photos.add(index, photoToAdd);
            } else {
                photos.add(photoToAdd);
            }
            photoSet.setPhotos(photos.toArray(new Photo[0]));
            photoSet.setPhotoCount(photoSet.getPhotoCount() + 1);
            setLastUpdated(new Date());
            return true;
        }
        return false;
    }

    /**
     * Every photo with a matching id is updated, because the loop does not stop at the first
     * match.
     */
    public boolean updatePhotoAccess(long photoId, AccessUpdater accessUpdater) {
        if (getGroupElement().getObjectType().equals(PhotoSet.NAME)) {
            PhotoSet photoSet = (PhotoSet) getGroupElement();
            if (photoSet != null && photoSet.getPhotos() != null) {
                for (Photo photo : photoSet.getPhotos()) {
                    if (photo.getId() == photoId) {
                        // Only non-null fields of the updater are applied, so a partial updater
                        // leaves the other access settings as they were. The password value is
                        // written through setPasswordHint.
                        if (accessUpdater.getAccessMask() != null) {
                            photo.getAccessDescriptor().setAccessMask(accessUpdater.getAccessMask());
                        }
                        if (accessUpdater.getAccessType() != null) {
                            photo.getAccessDescriptor().setAccessType(accessUpdater.getAccessType());
                        }
                        if (accessUpdater.getIsDerived() != null) {
                            photo.getAccessDescriptor().setDerived(accessUpdater.getIsDerived());
                        }
                        if (accessUpdater.getPassword() != null) {
                            photo.getAccessDescriptor().setPasswordHint(accessUpdater.getPassword());
                        }
                        if (accessUpdater.getViewers() != null) {
                            photo.getAccessDescriptor().setViewers(accessUpdater.getViewers());
                        }
                    }
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        // True also when no photo matched; false only for a non-PhotoSet element or a null photo
        // array.
        return true;
    }

    public static enum ToGoStatus {
        NONE, TO_GO, SYNCED, OUT_OF_DATE
    }

    /**
     * If not to-go, the result is NONE. If to-go but never synced, it is TO_GO. If lastUpdated is
     * later than toGoLastSynced, it is OUT_OF_DATE. Otherwise it is SYNCED: synced at 10:00 and
     * updated at 10:05 gives OUT_OF_DATE, while equal times give SYNCED because after is strict.
     */
    public ToGoStatus getToGoStatus() {

        if (!isToGo()) {
            return ToGoStatus.NONE;
        } else {
            if (getToGoLastSynced() == null) {
                return ToGoStatus.TO_GO;
            } else {
                if (getLastUpdated() != null) {
                    if (getLastUpdated().after(getToGoLastSynced())) {
                        return ToGoStatus.OUT_OF_DATE;
                    } else {
                        return ToGoStatus.SYNCED;
                    }
                } else {
                    // With no recorded edit, a synced copy counts as current.
                    return ToGoStatus.SYNCED;
                }
            }
        }
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
