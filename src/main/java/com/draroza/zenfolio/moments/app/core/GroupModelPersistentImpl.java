/*
 * Keeps group, user, moment, sign-in and photo data in the DataProvider and puts an in-memory
 * layer in front of it: a group element cache, search results by key, the unlocked realm ids and
 * favorites. Group writes go to the provider first, then into the cache, and then the direct
 * children of a Group are registered, so a later getGroupElement on a child id is served from the
 * cache. Removing a group or a moment also deletes the owning user once that user has no moments
 * left. Favorites never reach the provider; server sets and per-set local edits are merged on each
 * isPhotoFavorite.
 */
package com.draroza.zenfolio.moments.app.core;

import android.support.v4.util.Pair;

import com.draroza.zenfolio.core.DataProvider;
import com.draroza.zenfolio.core.GroupHierarchy;
import com.draroza.zenfolio.core.Moment;
import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoKey;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.PhotoSetResult;
import com.draroza.zenfolio.model.dto.SignIn;
import com.draroza.zenfolio.model.dto.UserWithOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupModelPersistentImpl implements GroupModel {

	/**
	 * Lives only as long as this object; getSearchPhotoSetResult returns null for a key never
	 * added.
	 */
	private Map<String, PhotoSetResult> mSearchResultMap = new HashMap<String, PhotoSetResult>();

	private final DataProvider mDataProvider;
	/**
	 * Group elements by id, filled on every group write and on storage reads in getGroupElement,
	 * and emptied only per id by removeGroupElement.
	 */
	private final Map<Long, GroupElement> mGroupCache = new HashMap<Long, GroupElement>();
	/**
	 * setUnlockedRealms stores the caller's list reference as given, so later changes to that list
	 * show through getUnlockedRealms.
	 */
	private List<Long> mUnlockedRealms = new ArrayList<Long>();
	private final Map<Long, FavoritesSet> mFavoritesMap = new HashMap<Long, FavoritesSet>();
	/**
	 * Server favorites set per (photographer login, client login); Pair equality compares both
	 * members, so each pair holds at most one set.
	 */
	private final Map<Pair<String, String>, FavoritesSet> mFavorites2UserMap = new HashMap<Pair<String, String>, FavoritesSet>();
	/**
	 * Local additions per favorites set id, written by changeClientFavoritesSet and dropped by
	 * addFavoritesSet for that id.
	 */
	private final Map<Long, Set<PhotoKey>> mFavoritesSetId2FavoritePhotoKeys = new HashMap<Long, Set<PhotoKey>>();
	/**
	 * Local removals per set id, kept so isPhotoFavorite can report false for a photo still in the
	 * server set.
	 */
	private final Map<Long, Set<PhotoKey>> mFavoritesSetId2RemovedFavoritePhotoKeys = new HashMap<Long, Set<PhotoKey>>();

	public GroupModelPersistentImpl(DataProvider dataProvider) {
		this.mDataProvider = dataProvider;
	}

	@Override
	public Long getGroupElementCn(String username) {
		return mDataProvider.getGroupHierarchyCn(username);
	}

	@Override
	public void updateGroupElementCn(Long groupHierarchyCn, boolean syncSuccess, Date syncDate, String username) {
		mDataProvider.storeGroupHierarchyCn(groupHierarchyCn, syncSuccess, syncDate, username);
	}

	@Override
	public boolean hasGroupElement(long groupId) {
		return mDataProvider.hasGroupHierarchy(groupId);
	}

	@Override
	public boolean addGroupElement(String username, GroupElement group) {
		boolean result = false;

		// Updates when a hierarchy row exists for the id, otherwise creates one; the returned flag
		// is that provider call's result, and the cache write and child registration happen
		// whichever way it went.
		if (mDataProvider.hasGroupHierarchy(group.getId())) {
			result = mDataProvider.updateGroupElement(group);

		} else {
			final GroupHierarchy groupHierarchy = createGroupHierarchy(group);

			result = mDataProvider.storeGroupHierarchy(groupHierarchy);
		}
		mGroupCache.put(group.getId(), group);
		checkAddChildGroupElements(group);
		return result;
	}

	/**
	 * New rows take the element's owner as username, are not marked to go, and are stamped with
	 * the current time as last synced.
	 */
	private GroupHierarchy createGroupHierarchy(GroupElement group) {
		final GroupHierarchy groupHierarchy = new GroupHierarchy();
		groupHierarchy.setGroupElement(group);
		groupHierarchy.setUsername(group.getOwner());
		groupHierarchy.setToGo(false);
		groupHierarchy.setLastSynced(new Date());
		return groupHierarchy;
	}

	@Override
	public boolean updateGroupElement(long groupId, String username, GroupElement remoteElement) {
		boolean result;
		result = mDataProvider.updateGroupElement(remoteElement);
		// The cache takes the remote element even when the provider update returns false.
		mGroupCache.put(remoteElement.getId(), remoteElement);
		checkAddChildGroupElements(remoteElement);
		return result;
	}

	@Override
	public boolean removeGroupElement(Long groupId) {
		// A moment id above zero means the group was added to moments; the username is fetched
		// before deleteMoment because it is looked up through that moment.
		final long momentId = mDataProvider.getMomentForGroup(groupId);
		if (momentId > 0) {
			final String username = mDataProvider.getUsernameForMoment(momentId);
			mDataProvider.deleteMoment(momentId);

			final long momentsCount = mDataProvider.getUserMomentsCount(username);

			// Example: a user has moments 7 and 9; removing the group of moment 7 leaves a count
			// of 1 and the user stays, and removing the group of moment 9 then gives 0 and deletes
			// the user.
			if (momentsCount == 0) {
				mDataProvider.deleteUser(username);
			}
		}

		mGroupCache.remove(groupId);
		// The returned flag reflects only the hierarchy delete, not the moment or user deletes
		// above.
		return mDataProvider.deleteGroupHierarchy(groupId);
	}

	/**
	 * Works one level deep: only the direct elements of a Group are registered. A row or cache
	 * entry already present for a child is kept rather than replaced by the copy embedded in the
	 * parent.
	 */
	private void checkAddChildGroupElements(GroupElement group) {
		if (group instanceof Group) {
			final GroupElement[] childElements = ((Group) group).getElements();
			if (childElements != null) {
				for (GroupElement childElement : childElements) {
					if (!mDataProvider.hasGroupHierarchy(childElement.getId())) {

						final GroupHierarchy groupHierarchy = createGroupHierarchy(childElement);

						mDataProvider.storeGroupHierarchy(groupHierarchy);
					}

					if (!mGroupCache.containsKey(childElement.getId())) {
						mGroupCache.put(childElement.getId(), childElement);
					}
				}
			}
		}
	}

	@Override
	public void addGroupElement(long groupId, GroupElement childElement) {
		// Stores a new row without checking for an existing one; addSearchPhotoSetResult calls
		// this only after hasGroupElement returned false.
		mDataProvider.storeGroupHierarchy(createGroupHierarchy(childElement));
		mGroupCache.put(childElement.getId(), childElement);
		checkAddChildGroupElements(childElement);
	}

	@Override
	public GroupElement getGroupElement(long groupId, boolean withSamples) {
		GroupElement result = mGroupCache.get(groupId);

		// The cache is used unless the id is missing or samples were asked for and the cached
		// photo set has null photos. Example: cached set with null photos and withSamples true
		// reads storage; if storage yields no element, the photo-less cached set is returned
		// unchanged.
		if (result == null || (withSamples && result instanceof PhotoSet && ((PhotoSet) result).getPhotos() == null)) {
			final GroupHierarchy groupHierarchy = mDataProvider.getGroupHierarchy(groupId, withSamples);

			if (groupHierarchy != null && groupHierarchy.getGroupElement() != null) {
				result = groupHierarchy.getGroupElement();
				mGroupCache.put(result.getId(), result);
			}
		}

		return result;
	}

	@Override
	public boolean hasRootGroupElement(String username) {
		return mDataProvider.hasRootGroupHierarchy(username);
	}

	@Override
	public void setRootGroup(String username, long groupId) {
		mDataProvider.storeRootGroupHierarchy(username, groupId);
	}

	@Override
	public void addUser(String username, UserWithOptions user) {
		mDataProvider.storeUser(user);
	}

	@Override
	public boolean hasUser(String username) {
		return mDataProvider.hasUser(username);
	}

	@Override
	public Long addToMoments(String username, Long groupId) {
		return mDataProvider.storeToMoments(username, groupId);
	}

	// TODO make whole operation in transaction?
	@Override
	public boolean removeFromMoments(Long momentId) {
		 boolean result = false;

		// The username must be read before the delete, since it is looked up through the moment.
		final String username = mDataProvider.getUsernameForMoment(momentId);
		result = mDataProvider.deleteMoment(momentId);

		// The user is deleted only after the moment delete succeeded and no moments remain; the
		// result is false if either delete fails.
		if (result && mDataProvider.getUserMomentsCount(username) == 0) {
			result = result && mDataProvider.deleteUser(username);
		}

		return result;
	}

	@Override
	public UserWithOptions getUser(String username) {
		return mDataProvider.getUser(username);
	}

	@Override
	public List<String> getUsernameList() {
		return mDataProvider.getUsernameList();
	}

	@Override
	public List<UserWithOptions> getUserList() {
		return mDataProvider.getUserList();
	}

	@Override
	public int getUsersCount() {
		return mDataProvider.getUsersCount();
	}

	@Override
	public boolean hasSignIn(long signInId, int changeNumber) {
		return mDataProvider.hasSignIn(signInId, changeNumber);
	}

	@Override
	public boolean addSignIn(long groupId, SignIn signIn) {
		return mDataProvider.storeSignIn(groupId, signIn);
	}

	@Override
	public List<Moment> getMoments(DataProvider.MomentsSortOrder sortOrder, String searchString) {
		return mDataProvider.getMoments(sortOrder, searchString);
	}

	@Override
	public List<Long> getUserMoments(String username) {
		return mDataProvider.getUserMoments(username);
	}

	@Override
	public long getMomentForGroup(long groupId) {
		return mDataProvider.getMomentForGroup(groupId);
	}

	@Override
	public void addSearchPhotoSetResult(String key, PhotoSetResult result) {
		// Each set goes through the same add or update path as other group writes, so opening one
		// by id later finds it cached; the result itself is stored last.
		for (PhotoSet photoSet : result.getPhotoSets()) {
			if (hasGroupElement(photoSet.getId())) {
				updateGroupElement(photoSet.getId(), photoSet.getOwner(), photoSet);
			} else {
				addGroupElement(photoSet.getId(), photoSet);
			}
		}
		mSearchResultMap.put(key, result);
	}

	@Override
	public PhotoSetResult getSearchPhotoSetResult(String key) {
		return mSearchResultMap.get(key);
	}

	@Override
	public Photo getPhoto(long photoId) {
		return mDataProvider.getPhoto(photoId);
	}

	@Override
	public boolean updatePhoto(Photo samplePhoto, InformationLevel level) {
		return mDataProvider.updatePhoto(samplePhoto, level);
	}

	@Override
	public Date getGroupDateAdded(long groupId) {
		return mDataProvider.getGroupDateAdded(groupId);
	}

	@Override
	public void setUnlockedRealms(List<Long> unlockedRealms) {
		this.mUnlockedRealms = unlockedRealms;
	}

	@Override
	public List<Long> getUnlockedRealms() {
		return mUnlockedRealms;
	}

	@Override
	public boolean addFavoritesSet(long favoritesSetId,
			FavoritesSet favoritesSet,
			String photographerLogin,
			String clientLogin) {
		// Replaces any earlier set for the same set id and the same (photographer, client) pair.
		// Pending client edits for that id are dropped because the new set supersedes them. Always
		// returns true.
		mFavoritesMap.put(favoritesSetId, favoritesSet);

		mFavorites2UserMap.put(Pair.create(photographerLogin, clientLogin), favoritesSet);

		mFavoritesSetId2FavoritePhotoKeys.remove(favoritesSetId);
		mFavoritesSetId2RemovedFavoritePhotoKeys.remove(favoritesSetId);
		return true;
	}

	@Override
	public FavoritesSet getFavoritesSet(long favoritesSetId) {
		return mFavoritesMap.get(favoritesSetId);
	}

	@Override
	public boolean isPhotoFavorite(PhotoKey photo, String photographerLogin, String clientLogin) {
		// Keys added locally under any set count first, then keys removed locally. After that,
		// the server set for this photographer and client is searched with equalsToPhoto.
		for (Set<PhotoKey> clientFavorites : mFavoritesSetId2FavoritePhotoKeys.values()) {
			if (clientFavorites.contains(photo)) {
				return true;
			}
		}
		for (Set<PhotoKey> removedFavorites : mFavoritesSetId2RemovedFavoritePhotoKeys.values()) {
			if (removedFavorites.contains(photo)) {
				return false;
			}
		}

		FavoritesSet set = mFavorites2UserMap.get(Pair.create(photographerLogin, clientLogin));
		if (set != null && set.getPhotos() != null) {
			Photo[] photos = set.getPhotos();
			for (Photo item : photos) {
				if (photo.equalsToPhoto(item)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void changeClientFavoritesSet(long favoritesSetId,
			List<PhotoKey> addedIds,
			List<PhotoKey> removedIds) {
		// The per-set key sets are created on first use. Additions are applied before removals, so
		// a key in both lists ends up absent. For example, added {A,B} and removed {B} leaves {A}.
		// Removed keys are kept too, as they may still be in the server set. Null lists are skipped.
		Set<PhotoKey> clientFavorites = mFavoritesSetId2FavoritePhotoKeys.get(favoritesSetId);
		if (clientFavorites == null) {
			clientFavorites = new HashSet<PhotoKey>();
			mFavoritesSetId2FavoritePhotoKeys.put(favoritesSetId, clientFavorites);
		}
		Set<PhotoKey> removedFavorites = mFavoritesSetId2RemovedFavoritePhotoKeys.get(favoritesSetId);
		if (removedFavorites == null) {
			removedFavorites = new HashSet<PhotoKey>();
			mFavoritesSetId2RemovedFavoritePhotoKeys.put(favoritesSetId, removedFavorites);
		}

		if (addedIds != null) {
			clientFavorites.addAll(addedIds);
			removedFavorites.removeAll(addedIds);
		}

		if (removedIds != null) {
			clientFavorites.removeAll(removedIds);
			removedFavorites.addAll(removedIds);
		}

	}

}
