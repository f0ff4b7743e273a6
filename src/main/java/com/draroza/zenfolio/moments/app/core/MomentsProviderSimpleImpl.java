/*
 * Builds the moments list from the local group model, then syncs the groups and photo sets behind
 * it from the server. refresh() first builds a flat list from stored moments and reports progress
 * 0, then submits a LoadGroupHierarchyTask for the collected group and photo set ids; when that
 * task completes, the list is rebuilt from the updated model and listeners get success. The flat
 * list and both id lists are shared state cleared on every build, so getCount and getItem reflect
 * whichever build ran last.
 */
package com.draroza.zenfolio.moments.app.core;

import com.draroza.zenfolio.core.Moment;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.UserWithOptions;
import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.task.LoadGroupHierarchyTask;
import com.draroza.zenfolio.web.ZenfolioClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MomentsProviderSimpleImpl extends MomentsProviderBase {

    private final GroupModel mGroupModel;
    private final TaskExecutor mTaskExecutor;
    private final ZenfolioClient mWebClient;
    private final Config mConfig;
    private final String mUsername;
    /**
     * Null until the first build; getMomentsCount treats that as zero.
     */
    private List<Moment> mMoments;
    /**
     * Header entries (a UserWithOptions, or the username String when the model has no such user),
     * each followed by a MomentObject for that user's moments.
     */
    private List<Object> mUserGroupStructure = new ArrayList<>();
    /**
     * Group and photo set ids, split by object type, handed to the sync task.
     */
    private final List<Long> mGroups = new ArrayList<>();
    private final List<Long> mPhotoSets = new ArrayList<>();

    public MomentsProviderSimpleImpl(GroupModel groupModel, TaskExecutor taskExecutor, ZenfolioClient webClient, Config config, String username) {
        mGroupModel = groupModel;
        mTaskExecutor = taskExecutor;
        mWebClient = webClient;
        mConfig = config;
        mUsername = username;
    }

    private void buildUserGroupStructure() {
        buildUserGroupStructureFromMoments();
    }

    /**
     * Example: moments owned by "ann", "Ann", "bob" in sort order give [ann header, moment,
     * moment, bob header, moment], because owners compare without case. A header is added whenever
     * the owner differs from the previous moment's, so one user's moments split by another's get a
     * second header. A moment whose group element is missing from the model adds no entry, though
     * its header may already be in place.
     */
    private void buildUserGroupStructureFromMoments() {
        mUserGroupStructure.clear();
        mGroups.clear();
        mPhotoSets.clear();
        mMoments = mGroupModel.getMoments(mConfig.getMomentsSortOrder(), mUsername);
        String username = null;
        for (Moment moment : mMoments) {
            if (username == null || !username.equalsIgnoreCase(moment.getUsername())) {
                username = moment.getUsername();
                UserWithOptions user = mGroupModel.getUser(username);
                if (user != null) {
                    mUserGroupStructure.add(user);
                } else {
                    mUserGroupStructure.add(username);
                }
            }
            GroupElement group = mGroupModel.getGroupElement(moment.getGroupId(), false);
            if (group != null) {
                MomentObject momentObject = new MomentObject();
                momentObject.setMoment(moment);
                momentObject.setGroup(group);
                // Elements of any other type still become list entries but are not synced.
                if (Group.NAME.equals(group.getObjectType())) {
                    mGroups.add(group.getId());
                } else if (PhotoSet.NAME.equals(group.getObjectType())) {
                    mPhotoSets.add(group.getId());
                }
                mUserGroupStructure.add(momentObject);
            }
        }
    }

    @Override
    public void refresh() {
        notifyMomentsRefreshStarted();
        buildUserGroupStructure();
        notifyMomentsRefreshProgress(0l);

        // Nothing to sync, so success is reported at once without starting the task.
        if (mUserGroupStructure.isEmpty() || mMoments.isEmpty()) {
            notifyMomentsRefreshSuccess();
            return;
        }

        LoadGroupHierarchyTask task = new LoadGroupHierarchyTask(mWebClient, mGroupModel, null, mGroups.toArray(new Long[]{}), mPhotoSets.toArray(new Long[]{}), new LoadGroupHierarchyTask.OnLoadGroupHierarchyTaskListener() {

            @Override
            public void onGroupsSynchronizationStarted() {
            }

            @Override
            public void onGroupsSynchronizationProgress(Long progress) {
                notifyMomentsRefreshProgress(progress);
            }

            @Override
            public void onGroupsSynchronizationComplete(Set<Long> values) {
                // Rebuild so the list reflects the group data the task has just stored in the
                // model.
                buildUserGroupStructure();
                notifyMomentsRefreshSuccess();
            }

            @Override
            public void onGroupsSynchronizationError() {
                notifyMomentsRefreshError();
            }
        });
        mTaskExecutor.submit(task);

    }

    @Override
    public int getCount() {
        return mUserGroupStructure.size();
    }

    @Override
    public int getMomentsCount() {
        // Counts every stored moment, including those left out of the list for lack of a group
        // element, so it can differ from the moment entries in getCount.
        return mMoments != null ? mMoments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException outside 0 to getCount() - 1, which covers every
        // position before the first refresh.
        return mUserGroupStructure.get(position);
    }

    @Override
    public void reload() {
        refresh();
    }

    @Override
    public long addMoment(String username, Long groupId) {
        long result = mGroupModel.addToMoments(username, groupId);
        // Reports success without rebuilding the list; the new moment appears only after the next
        // refresh().
        notifyMomentsRefreshSuccess();

        return result;
    }

    @Override
    public boolean removeMoment(long momentId) {
        boolean result = mGroupModel.removeFromMoments(momentId);
        // A failed removal reaches listeners through the refresh error callback.
        if (result) {
            notifyMomentsRefreshSuccess();
        } else {
            notifyMomentsRefreshError();
        }

        return result;

    }


}
