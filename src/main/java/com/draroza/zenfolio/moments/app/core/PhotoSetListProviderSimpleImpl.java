/*
 * Exposes a user's recent or featured photo sets as one group-like list with id 0. The constructor
 * registers this instance with the UserInfoProvider, and refresh asks that provider for the user's
 * info. The success callback picks the array by mType, notifies listeners, then submits a
 * LoadGroupHierarchyTask for the set ids. Each progress step and completion of that task re-sorts
 * the array through reload before notifying. getItem returns the GroupModel's element for a set
 * when the model has one.
 */
package com.draroza.zenfolio.moments.app.core;

import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.UserWithOptions;
import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.fragment.PhotoSetListFragmentDataProvider;
import com.draroza.zenfolio.moments.app.task.LoadGroupHierarchyTask;
import com.draroza.zenfolio.web.ZenfolioClient;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class PhotoSetListProviderSimpleImpl implements GroupProvider, UserInfoProvider.OnUserInfoProviderListener {
    private final String mUsername;
    private final UserInfoProvider mUserInfoProvider;
    /**
     * A HashSet, so registering the same listener twice keeps one entry and the order of
     * notification is unspecified; every access locks on the set itself.
     */
    private final Set<OnGroupProviderListener> mListeners = new HashSet<OnGroupProviderListener>();
    /**
     * Null until the first matching user-info success; getCount reports 0 while it is null.
     */
    private PhotoSet[] mPhotoSets;

    private PhotoSetListFragmentDataProvider.Type mType;

    private final Config mConfig;
    private final TaskExecutor mTaskExecutor;
    private final ZenfolioClient mWebClient;
    private final GroupModel mGroupModel;

    public PhotoSetListProviderSimpleImpl(String username, PhotoSetListFragmentDataProvider.Type type,
                                          UserInfoProvider userInfoProvider, GroupModel groupModel, Config config,
                                          TaskExecutor taskExecutor, ZenfolioClient webClient) {
        mUsername = username;
        mType = type;

        mUserInfoProvider = userInfoProvider;
        mGroupModel = groupModel;
        this.mConfig = config;
        this.mTaskExecutor = taskExecutor;
        this.mWebClient = webClient;

        // Registering here means this instance gets callbacks for every user the shared provider
        // loads, hence the username check in each callback.
        mUserInfoProvider.registerOnUpdateListener(this);
    }

    @Override
    public int getCount() {
        return mPhotoSets != null ? mPhotoSets.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // Looks up the set's id in the model with false as the second argument and returns the
        // model's GroupElement when there is one, else the raw PhotoSet; e.g. a set with id 7 that
        // the model holds comes back as the model's element.
        PhotoSet photoSet = mPhotoSets[position];

        GroupElement groupElement = mGroupModel.getGroupElement(photoSet.getId(), false);

        if (groupElement == null) {
            return photoSet;
        } else {
            return groupElement;
        }
    }

    @Override
    public GroupElement getGroupElement() {
        return null;
    }

    @Override
    public String getTitle() {
        return mUsername;
    }

    @Override
    public String getCaption() {
        return mUsername;
    }

    @Override
    public String getUsername() {
        return null;
    }

    @Override
    public void refresh() {
        // Only starts the user-info load; results arrive later through the onUserInfoProvider
        // callbacks below.
        mUserInfoProvider.getUserInfo(mUsername, false);
    }

    @Override
    public void registerOnUpdateListener(OnGroupProviderListener listener) {
        synchronized (mListeners) {
            this.mListeners.add(listener);
        }
    }

    @Override
    public void unregisterOnUpdateListener(OnGroupProviderListener listener) {
        synchronized (mListeners) {
            this.mListeners.remove(listener);
        }
    }

    private void notifyOnUpdateSuccess(long groupId) {
        synchronized (mListeners) {
            // The loop runs under the set's lock, so a listener that registers or unregisters from
            // inside its callback changes the HashSet mid-iteration and gets a
            // ConcurrentModificationException.
            for (OnGroupProviderListener listener : mListeners) {
                listener.onGroupUpdateSuccess(groupId);
            }
        }
    }

    private void notifyOnUpdateStarted(long groupId) {
        synchronized (mListeners) {
            for (OnGroupProviderListener listener : mListeners) {
                listener.onGroupUpdateStarted(groupId);
            }
        }
    }

    private void notifyOnUpdateProgress(long groupId) {
        synchronized (mListeners) {
            for (OnGroupProviderListener listener : mListeners) {
                listener.onGroupUpdateProgress(groupId);
            }
        }
    }

    private void notifyOnUpdateError(long groupId) {
        synchronized (mListeners) {
            for (OnGroupProviderListener listener : mListeners) {
                listener.onGroupUpdateError(groupId);
            }
        }
    }

    @Override
    public Long getId() {
        // The whole list is reported as group 0, the same id every notification here carries.
        return 0l;
    }

    private void applySorting() {
        final Config.GroupSortOrder sortOrder = mConfig.getGroupSortOrder();

        // Arrays.sort on objects is stable, so NONE, OLDEST_FIRST and NEWEST_FIRST, which call
        // every pair equal, keep the received order. Name modes use case-sensitive
        // String.compareTo: "Zoo" sorts before "apple" because 'Z' (90) is below 'a' (97).
        Arrays.sort(mPhotoSets, new Comparator<PhotoSet>() {
            @Override
            public int compare(PhotoSet lhs, PhotoSet rhs) {
                switch (sortOrder) {
                    case NONE:
                        return 0;
                    case NAME_ASC:
                        return lhs.getTitle().compareTo(rhs.getTitle());
                    case NAME_DESC:
                        return rhs.getTitle().compareTo(lhs.getTitle());
                    case OLDEST_FIRST:
                        return 0;
                    case NEWEST_FIRST:
                        return 0;
                }

                return 0;
            }
        });
    }

    @Override
    public void reload() {
        applySorting();
    }

    @Override
    public void onUserInfoProviderSuccess(UserWithOptions userWithOptions) {
        // Success and progress match the login name ignoring case, while started and error need
        // exact equals; e.g. "Alice" against "alice" passes here but not in
        // onUserInfoProviderStarted.
        if (mUsername.equalsIgnoreCase(userWithOptions.getLoginName())) {
            // A type other than the two handled leaves mPhotoSets unchanged.
            switch (mType) {
                case RECENT_PHOTOSETS:
                    mPhotoSets = userWithOptions.getRecentPhotoSets();
                    break;
                case FEATURED_PHOTOSETS:
                    mPhotoSets = userWithOptions.getFeaturedPhotoSets();
                    break;
            }
            // Success is sent before the hierarchy sync starts, so listeners can show the raw
            // array first and then get the task's started, progress and success notifications.
            notifyOnUpdateSuccess(0l);

            syncPhotoSets(mPhotoSets);
        }
    }

    private void syncPhotoSets(PhotoSet[] photoSets) {
        // Ids keep array order, e.g. sets with ids 5, 9 and 12 give [5, 9, 12].
        Long[] ids = new Long[photoSets.length];

        for (int i = 0; i < photoSets.length; i++) {
            ids[i] = photoSets[i].getId();
        }

        mTaskExecutor.submit(new LoadGroupHierarchyTask(mWebClient, mGroupModel, null, null, ids,
                new LoadGroupHierarchyTask.OnLoadGroupHierarchyTaskListener() {
                    @Override
                    public void onGroupsSynchronizationStarted() {
                        notifyOnUpdateStarted(0l);
                    }

                    @Override
                    public void onGroupsSynchronizationProgress(Long groupId) {
                        // Re-sorts before each progress notification, so listeners read the array
                        // in the configured order.
                        reload();
                        notifyOnUpdateProgress(0l);
                    }

                    @Override
                    public void onGroupsSynchronizationError() {
                        notifyOnUpdateError(0l);
                    }

                    @Override
                    public void onGroupsSynchronizationComplete(Set<Long> groups) {
                        reload();
                        notifyOnUpdateSuccess(0l);
                    }
                }));
    }

    @Override
    public void onUserInfoProviderStarted(String username) {
        if (mUsername.equals(username)) {
            notifyOnUpdateStarted(0l);
        }
    }

    @Override
    public void onUserInfoProviderError(String username) {
        if (mUsername.equals(username)) {
            notifyOnUpdateError(0l);
        }
    }

    @Override
    public void onUserInfoProviderProgress(UserWithOptions userWithOptions) {
        if (mUsername.equalsIgnoreCase(userWithOptions.getLoginName())) {
            notifyOnUpdateProgress(0l);
        }
    }
}
