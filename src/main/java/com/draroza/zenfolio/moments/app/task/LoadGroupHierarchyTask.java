/*
 * Synchronizes photo group hierarchies from the server into a local group model. It processes
 * whole user hierarchies first, then single groups, then single photo sets. Each entry leads into
 * a recursive walk that compares stored change counters with the server's. Where they differ, the
 * walk reloads photo lists, stores the elements and reports each stored element's id as progress.
 * Ids of changed elements collect in a set shared across the whole run and are handed to the
 * listener when every entry succeeds. Any failed step or cancellation makes the run report an
 * error, but elements already stored stay in the model.
 */
package com.draroza.zenfolio.moments.app.task;

import android.util.Log;

import com.draroza.zenfolio.core.GroupHierarchy;
import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.UserWithOptions;
import com.draroza.zenfolio.moments.app.core.GroupModel;
import com.draroza.zenfolio.utils.GroupHelper;
import com.draroza.zenfolio.web.ZenfolioClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Progress values are ids of stored elements. The Boolean result is true only when every requested
 * user, group and photo set synchronized.
 */
public class LoadGroupHierarchyTask extends BaseZenfolioTask<Void, Long, Boolean> {

    private static final String TAG = LoadGroupHierarchyTask.class.getName();

    private final ZenfolioClient webClient;
    private final GroupModel groupModel;
    private final List<String> users;
    private final List<Long> groups;
    private final List<Long> photoSets;
    private final OnLoadGroupHierarchyTaskListener listener;

    /**
     * Ids of elements stored during this run, plus groups whose child group changed. Filled by
     * synchronizeGroupElement and delivered in onPostExecute.
     */
    private final Set<Long> updatedGroupList = new HashSet<>();
    private final Set<Long> allGroupList = new HashSet<>();

    public LoadGroupHierarchyTask( ZenfolioClient webClient, GroupModel groupModel, String[] userNames, Long[] groupIds, Long[] photoSetIds, OnLoadGroupHierarchyTaskListener listener) {
        this.webClient = webClient;
        this.groupModel = groupModel;
        // Null input arrays become empty lists, so the loops in doInBackgroundInternal simply do
        // nothing for them.
        this.users = userNames != null ? Arrays.asList( userNames ) : new ArrayList<>();
        this.groups = groupIds != null ? Arrays.asList( groupIds ) : new ArrayList<>();
        this.photoSets = photoSetIds != null ?  Arrays.asList( photoSetIds ) : new ArrayList<>();
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onGroupsSynchronizationStarted();
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        // The listener gets the id of the element just stored. Nothing is logged when there is no
        // listener.
        if (listener != null) {
            Log.i(TAG, "Group: " + values[0] + " updated!!!");
            listener.onGroupsSynchronizationProgress( values[0] );
        }
    }

    @Override
    protected Boolean doInBackgroundInternal( Void... params) throws ZenfolioClient.NotAuthenticatedException {
        // The non-short-circuit &= keeps one failure from skipping the remaining items. The result
        // is true only if every call returned true. Example: two users succeed, a group fails and
        // a photo set succeeds, which gives false, yet all four were attempted.
        boolean success = true;
        for (String username : users) {
            success &= performSync( username );
        }
        for ( Long groupId : groups) {
            success &= synchronizeGroup( groupId );
        }
        for ( Long photoSetId : photoSets) {
            success &= synchronizePhotoSet( photoSetId );
        }

        return success;
    }

    /**
     * Synchronizes one user's whole hierarchy. It skips the walk when the stored hierarchy change
     * number is at least the server's. Any exception or out-of-memory error is logged and returned
     * as false, so the other entries still run.
     */
    private boolean performSync(String userName) {
        try {
            // Starts as a failure, so a failed hierarchy load makes this method return false.
            SynchronizeGroupResult result = new SynchronizeGroupResult( false, false );
            Long serverGroupCn = null;

            // read last value of Group Element CN for the user;
            Long userGroupCn = groupModel.getGroupElementCn(userName);

            // read current value of Group Element CN from the server
            ZenfolioResponse<UserWithOptions> response = webClient.loadPublicProfile(userName);
            // Registers the user in the model as a side effect. Without this result the server
            // counter stays null and the walk always runs.
            if (response != null && response.getError() == null && response.getResult() != null) {
                groupModel.addUser(userName, response.getResult());
                serverGroupCn = new Long(response.getResult().getHierarchyCn());
            }

            Log.i(TAG, "Starting syncing. Last GroupCN: " + userGroupCn + ", Server GroupCN:" + serverGroupCn);
            // compare values
            boolean needToUpdate = true;
            // The walk is skipped only when both counters are known. Example: with 42 stored and a
            // server value of 42 or 41, nothing is loaded. A null stored value, as on a first
            // sync, or an unreachable profile forces a full walk.
            if (userGroupCn != null && serverGroupCn != null && userGroupCn >= serverGroupCn) {
                needToUpdate = false;
                result.success = true;
                result.isGroupUpdated = false;
            }

            if (needToUpdate) {
                ZenfolioResponse<Group> groupHierarchyResponse = webClient.loadGroupHierarchy(userName);
                if (groupHierarchyResponse != null && groupHierarchyResponse.getError() == null && groupHierarchyResponse.getResult() != null) {
                    // Load and synchronize the user's whole Group Hierarchy.
                    Group groupHierarchy = groupHierarchyResponse.getResult();
                    // Children are sorted first, so they are stored and visited in the helper's
                    // order.
                    GroupHelper.sortGroupElements(groupHierarchy.getElements());
                    // A zero immediate-children count is replaced by the real element count before
                    // the walk compares it with the stored group. Example: a root with three
                    // elements and a reported count of 0 is compared and stored with 3.
                    if (groupHierarchy.getImmediateChildrenCount() == 0) {
                        groupHierarchy.setImmediateChildrenCount(groupHierarchy.getElements() != null ? groupHierarchy.getElements().length : 0);
                    }
                    result = groupHierarchy != null ? synchronizeGroupElement(userName, groupHierarchy) : result;
                    // The server counter is stored only after a successful walk. A failed or
                    // cancelled sync therefore runs in full next time.
                    if (result != null && result.success && serverGroupCn != null) {
                        groupModel.updateGroupElementCn(serverGroupCn, (result == null || result.success == false ? false : true), new Date(), userName);
                        Log.i(TAG, "Syncing completed. Storing last GroupCN: " + serverGroupCn);
                    }
                }
            } else {
                Log.i(TAG, "Syncing completed. No changes detected.");
            }

            return result.success;
        } catch (Exception e) {
            Log.e(TAG, "[doInBackground] ERROR: " + e.getMessage());
            return false;
        } catch (OutOfMemoryError oom) {
            Log.e(TAG, "[doInBackground] OOM ERROR: " + oom.getMessage());
            return false;
        }
    }

    /**
     * Updates the existing row for this element id, passing the owner's user name, or inserts a
     * new row if none exists. Always returns true.
     */
    private boolean storeGroupElement(String userName, GroupElement groupElement) {
        if (groupModel.hasGroupElement( groupElement.getId() )) {
            groupModel.updateGroupElement( groupElement.getId() , userName, groupElement );
        } else {
            groupModel.addGroupElement( groupElement.getId() , groupElement);
        }

        return true;
    }

    /**
     * Loads one group with its children and walks it under the group's owner. A response without a
     * result counts as failure.
     */
    private boolean synchronizeGroup( Long groupId ) throws ZenfolioClient.NotAuthenticatedException {
        SynchronizeGroupResult result = null;
        ZenfolioResponse<Group> response = webClient.loadGroup( groupId, InformationLevel.Full, true );
        if ( response != null && response.getResult() != null ) {
            Group  group = response.getResult();
            result = synchronizeGroupElement( group.getOwner(), group);
        }

        return result != null && result.success ? true : false;
    }

    /**
     * Works like synchronizeGroup, with one difference. A no-such-object error removes the photo
     * set from the model and returns whatever the model reports for that removal.
     */
    private boolean synchronizePhotoSet( Long photoSetId ) throws ZenfolioClient.NotAuthenticatedException {
        SynchronizeGroupResult result = null;
        ZenfolioResponse<PhotoSet> response = webClient.loadPhotoSet( photoSetId, InformationLevel.Full, true );
        if ( response != null && response.getResult() != null ) {
            PhotoSet  photoSet = response.getResult();
            result = synchronizeGroupElement( photoSet.getOwner(), photoSet);
        } else if (response != null && response.getError() != null && response.getError().getCode() == ErrorCode.E_NOSUCHOBJECT ){
            return groupModel.removeGroupElement( photoSetId );
        }

        return result != null && result.success ? true : false;
    }

    /**
     * Recursive core of the walk. It first makes sure the owner is in the model. It then compares
     * change counters with the stored copy, and if they differ it stores the element and publishes
     * progress; a photo set's photos are loaded before storing. For a group it loads every child.
     * Photo set children are walked as they are met, but child groups are walked only after all
     * children have loaded, so a failed child load stops before any child group is walked. Returns
     * success plus whether this element or a child group changed.
     */
    private SynchronizeGroupResult synchronizeGroupElement(String userName, GroupElement groupElement) throws ZenfolioClient.NotAuthenticatedException {
        // Cancellation is checked around each network step, so a cancelled task stops soon and
        // reports failure.
        if (isCancelled()) {
            return new SynchronizeGroupResult(false, false);
        }

        if (!groupModel.hasUser(userName)) {
            ZenfolioResponse<UserWithOptions> userWithOptionsResponse = webClient.loadPublicProfile(userName);
            if (userWithOptionsResponse != null && userWithOptionsResponse.getResult() != null) {
                groupModel.addUser(userName, userWithOptionsResponse.getResult());
            }
        }

        allGroupList.add(groupElement.getId());

        // check whether updated CN has been changed
        GroupElement lastGroupElementInDatabase = groupModel.getGroupElement(groupElement.getId(), false);
        boolean needToUpdate = false;
        if (lastGroupElementInDatabase != null) {
            // The type is chosen by object type name and the element cast to match. A stored
            // element of any other type is never marked changed here.
            if (groupElement.getObjectType().equals(Group.NAME)) {
                Group serverGroup = (Group) groupElement;
                Group dbGroup = (Group) lastGroupElementInDatabase;
                // A group stored only as a child row of its parent has no elements yet.
                if (dbGroup.getTextCn() != serverGroup.getTextCn() || dbGroup.getImmediateChildrenCount() != serverGroup.getImmediateChildrenCount()
                        || (dbGroup.getElements() == null && serverGroup.getElements() != null)) {
                    needToUpdate = true;
                }
            } else if (groupElement.getObjectType().equals(PhotoSet.NAME)) {
                PhotoSet serverPhotoset = (PhotoSet) groupElement;
                PhotoSet dbPhotoset = (PhotoSet) lastGroupElementInDatabase;
                // A photo set counts as changed when its text counter or its photo list counter
                // differs from the stored copy.
                if (dbPhotoset.getTextCn() != serverPhotoset.getTextCn() || dbPhotoset.getPhotoListCn() != serverPhotoset.getPhotoListCn()) {
                    needToUpdate = true;
                }
            }
        } else {
            // With no stored copy the element is new and must be stored.
            needToUpdate = true;
        }
        if (isCancelled()) {
            return new SynchronizeGroupResult(false, false);
        }

        if (needToUpdate) {
            // store group element to database
            if (groupElement.getObjectType().equals(PhotoSet.NAME)) {
                PhotoSet ps = (PhotoSet) groupElement;
                // Requests the set's photos starting at 0 with the set's photo count. Without a
                // result this branch fails before anything is stored.
                ZenfolioResponse<Photo[]> response = webClient.loadPhotoSetPhotos(ps.getId(), 0, ps.getPhotoCount());

                if (response != null && response.getResult() != null) {
                    ps.setPhotos(response.getResult());
                } else {
                    return new SynchronizeGroupResult(false, false);
                }
            } else if (groupElement.getObjectType().equals(Group.NAME)) {
                Group group = (Group) groupElement;
                // The first parentless group seen for a user becomes that user's root. An existing
                // root is never replaced here.
                if ( !GroupHierarchy.hasParentGroup( group ) && !groupModel.hasRootGroupElement(userName) ) {
                    groupModel.setRootGroup(userName, group.getId());
                }
            }
            // The element is stored before its children are visited, so a parent row exists even
            // when a later child fails.
            storeGroupElement(userName, groupElement);

            // Progress is published only for stored elements, never for unchanged ones.
            publishProgress(groupElement.getId());
        }

        // if it's Group get children list
        if (groupElement.getObjectType().equals(Group.NAME)) {
            Group group = (Group) groupElement;
            // Children are visited even when this group was unchanged, since their own counters
            // may differ.
            if (group.getElements() != null && group.getElements().length > 0) {
                final List<GroupElement> elements = new ArrayList<GroupElement>();

                for (GroupElement childGroupElement : group.getElements()) {

                    if (isCancelled()) {
                        return new SynchronizeGroupResult(false, false);
                    }

                    // Child groups are fetched in full and sorted but only collected here. They
                    // are walked in the second loop.
                    if (childGroupElement.getObjectType().equals(Group.NAME)) {
                        ZenfolioResponse<Group> childGroupResponse = webClient.loadGroup(childGroupElement.getId(), InformationLevel.Full, true);
                        if (childGroupResponse != null && childGroupResponse.getError() == null && childGroupResponse.getResult() != null) {
                            // sort elements in Group

                            GroupHelper.sortGroupElements(childGroupResponse.getResult().getElements());
                            elements.add(childGroupResponse.getResult());

                            if (isCancelled()) {
                                return new SynchronizeGroupResult(false, false);
                            }
                        } else {
                            return new SynchronizeGroupResult(false, false);
                        }
                    } else if (childGroupElement.getObjectType().equals(PhotoSet.NAME)) {
                        // Photo sets are fetched without photos, because the recursive call loads
                        // them only when the set changed.
                        ZenfolioResponse<PhotoSet> childPhotoSetResponse = webClient.loadPhotoSet(childGroupElement.getId(), InformationLevel.Full, false);
                        if (childPhotoSetResponse != null && childPhotoSetResponse.getError() == null && childPhotoSetResponse.getResult() != null) {

                            // A photo set child's change flag is ignored. Only child groups feed
                            // into this group's flag.
                            SynchronizeGroupResult result = synchronizeGroupElement(userName, childPhotoSetResponse.getResult());
                            if (!result.success) {
                                return result;
                            }

                            if (isCancelled()) {
                                return new SynchronizeGroupResult(false, false);
                            }
                        } else {
                            return new SynchronizeGroupResult(false, false);
                        }
                    }
                }

                // A changed child group marks this group as changed too, so both ids enter
                // updatedGroupList. Example: the root's counters match, but a child group has a
                // new text counter, so the child id and the root id are both added.
                for ( GroupElement childGroupElement : elements ) {
                        SynchronizeGroupResult result = synchronizeGroupElement(userName, (Group) childGroupElement);
                    if (result.success) {
                        needToUpdate |= result.isGroupUpdated;
                    } else {
                        return result;
                    }
                }
            }
        }

        if (needToUpdate) {
            updatedGroupList.add(groupElement.getId());
        }

        return new SynchronizeGroupResult(true, needToUpdate);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (listener != null ) {
            // A null or false result reports an error, and the collected ids are not delivered.
            if (result != null && result) {
                listener.onGroupsSynchronizationComplete( updatedGroupList );
            } else {
                listener.onGroupsSynchronizationError();
            }
        }
    }

    public interface OnLoadGroupHierarchyTaskListener {
        void onGroupsSynchronizationStarted();
        void onGroupsSynchronizationProgress(Long groupId);
        void onGroupsSynchronizationComplete( Set<Long> updatedGroups );
        void onGroupsSynchronizationError();
    }

    /**
     * Outcome of one walk step: whether it succeeded, and whether the element or one of its child
     * groups changed.
     */
    private class SynchronizeGroupResult {
        public boolean success;
        public boolean isGroupUpdated;

        public SynchronizeGroupResult(boolean success, boolean isGroupUpdated) {
            this.success = success;
            this.isGroupUpdated = isGroupUpdated;
        }
    }
}
