/*
 * Presents one group, fixed by id, from the GroupModel as a sorted list for display. The
 * constructor calls reload, so whatever the model already holds is available at once. refresh
 * submits a LoadGroupHierarchyTask for this id to the task executor; its callbacks reload from the
 * model when this group was loaded and forward start, progress, error and success to the
 * listeners. Each reload reapplies the sort order from Config.
 */
package com.draroza.zenfolio.moments.app.core;

import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.task.LoadGroupHierarchyTask;
import com.draroza.zenfolio.web.ZenfolioClient;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class GroupProviderSimpleImpl implements GroupProvider {

	private final TaskExecutor mTaskExecutor;
	private final ZenfolioClient mWebClient;
	private final GroupModel mGroupModel;
	/**
	 * Guarded by its own monitor in register, unregister and every notify method; listener
	 * callbacks run while that lock is held.
	 */
	private final Set<OnGroupProviderListener> mListeners = new HashSet<OnGroupProviderListener>();
	/**
	 * Null until the model can supply the element for mGroupId; getCount then returns 0 and
	 * getTitle, getCaption and getUsername return null.
	 */
	private Group mGroup;
	private final long mGroupId;
	private final Config mConfig;

	public GroupProviderSimpleImpl(long groupId, TaskExecutor taskExecutor,
			ZenfolioClient webClient, GroupModel groupModel, Config config) {
		this.mGroupId = groupId;
		mTaskExecutor = taskExecutor;
		mWebClient = webClient;
		mGroupModel = groupModel;
		mConfig = config;
		reload();
	}

	/**
	 * The sort order is read once per call and the group's element array is reordered in place,
	 * which may be the array of the instance the model caches.
	 */
	private void applySorting() {
		if (mGroup != null && mGroup.getElements() != null) {
			final Config.GroupSortOrder sortOrder = mConfig.getGroupSortOrder();

			// The sort is in place on the group's own element array. Elements without a date go
			// after the dated ones, in either date order.
			Arrays.sort(mGroup.getElements(), new Comparator<GroupElement>() {

				@Override
				public int compare(GroupElement lhs, GroupElement rhs) {
					switch (sortOrder) {
					case NAME_ASC:
						return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());

					case NAME_DESC:
						return rhs.getTitle().compareToIgnoreCase(lhs.getTitle());

					case OLDEST_FIRST: {
						final Date lDate = mGroupModel.getGroupDateAdded(lhs.getId());
						final Date rDate = mGroupModel.getGroupDateAdded(rhs.getId());
						if (lDate != null && rDate != null) {
							return lDate.compareTo(rDate);
						}
						// Reached only when exactly one date is null. Example: lhs undated and rhs
						// dated gives 1, placing lhs after rhs in both date orders; two undated
						// elements fall through to break and compare as 0.
						if (lDate != rDate) {
							return lDate == null ? 1 : -1;
						}
					}
						break;

					case NEWEST_FIRST: {
						final Date lDate = mGroupModel.getGroupDateAdded(lhs.getId());
						final Date rDate = mGroupModel.getGroupDateAdded(rhs.getId());
						if (lDate != null && rDate != null) {
							return (-1) * lDate.compareTo(rDate);
						}
						if (lDate != rDate) {
							return lDate == null ? 1 : -1;
						}
					}
						break;

					// Arrays.sort on objects is stable, so returning 0 keeps the stored order.
					case NONE:
						return 0;
					}
					return 0;
				}
			});
		}
	}

	@Override
	public int getCount() {
		int result = 0;
		if (mGroup != null && mGroup.getElements() != null) {
			result = mGroup.getElements().length;
		}
		return result;
	}

	@Override
	public Object getItem(int position) {
		// Positions run from 0 to getCount() - 1; the model's copy is preferred, and the element
		// embedded in the group is returned when the model has none.
		final GroupElement groupElement = mGroup.getElements()[position];
		final GroupElement result = mGroupModel.getGroupElement(groupElement.getId(), false);

		return result != null ? result : groupElement;
	}

	@Override
	public String getTitle() {
		return mGroup != null ? mGroup.getTitle() : null;
	}

	@Override
	public String getCaption() {
		return mGroup != null ? mGroup.getCaption() : null;
	}

	@Override
	public void refresh() {
		final LoadGroupHierarchyTask task = new LoadGroupHierarchyTask(mWebClient, mGroupModel, null,
				new Long[] { mGroupId }, null,
				new LoadGroupHierarchyTask.OnLoadGroupHierarchyTaskListener() {

					@Override
					public void onGroupsSynchronizationStarted() {
						notifyOnUpdateStarted(mGroupId);
					}

					@Override
					public void onGroupsSynchronizationProgress(Long loadedGroup) {
						// loadedGroup is unboxed for the comparison; only this group's own load
						// triggers a reload, while progress is reported for every loaded group.
						if(loadedGroup == mGroupId) {
						reload();
						}
						notifyOnUpdateProgress(mGroupId);
					}

					@Override
					public void onGroupsSynchronizationError() {
						notifyOnUpdateError(mGroupId);
					}

					@Override
					public void onGroupsSynchronizationComplete(Set<Long> loadedGroups) {
					// Success is reported even when this id is absent from the loaded set; the
					// data then stays as last reloaded.
					if(loadedGroups.contains(mGroupId)) {
						reload();
					}
					
						notifyOnUpdateSuccess(mGroupId);
					}
				});
		mTaskExecutor.submit(task);
	}

	@Override
	public void registerOnUpdateListener(OnGroupProviderListener listener) {
		synchronized (mListeners) {
			mListeners.add(listener);
		}
	}

	@Override
	public void unregisterOnUpdateListener(OnGroupProviderListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	private void notifyOnUpdateSuccess(long groupId) {
		synchronized (mListeners) {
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
	public String getUsername() {
		return mGroup != null ? mGroup.getOwner() : null;
	}

	@Override
	public Long getId() {
		return mGroupId;
	}

	@Override
	public GroupElement getGroupElement() {
		return mGroup;
	}

	@Override
	public void reload() {
		final GroupElement groupElement = mGroupModel.getGroupElement(mGroupId, true);
		// The cast requires mGroupId to name a Group in the model; a non-null element of another
		// type throws ClassCastException.
		mGroup = groupElement != null ? (Group)groupElement : null;
		applySorting();
	}
}
