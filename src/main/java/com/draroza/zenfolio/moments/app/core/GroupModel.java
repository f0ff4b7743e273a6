/*
 * Declares the storage-facing model for galleries: group elements by id, users and their moments,
 * sign-ins, photos, search results by key, unlocked realm ids, per-user sync change numbers, and
 * favorites sets tied to a photographer and client login pair. Callers check with the has methods,
 * write with add or update, and read back by id or username.
 */
package com.draroza.zenfolio.moments.app.core;

import com.draroza.zenfolio.core.DataProvider;
import com.draroza.zenfolio.core.Moment;
import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoKey;
import com.draroza.zenfolio.model.dto.PhotoSetResult;
import com.draroza.zenfolio.model.dto.SignIn;
import com.draroza.zenfolio.model.dto.UserWithOptions;

import java.util.Date;
import java.util.List;

public interface GroupModel {

	/**
	 * Returns what addSearchPhotoSetResult last stored under the same key.
	 */
	PhotoSetResult getSearchPhotoSetResult(String key);

	void addSearchPhotoSetResult(String key, PhotoSetResult result);

	boolean hasGroupElement(long groupId);

	boolean hasRootGroupElement(String username);

	boolean updateGroupElement(long groupId, String username, GroupElement remoteElement);

	boolean removeGroupElement(Long groupId);

	boolean addGroupElement(String username, GroupElement group);

	/**
	 * With withSamples true a photo set is expected to come back with its photos; the persistent
	 * implementation reads storage again when its cached copy has none.
	 */
	GroupElement getGroupElement(long groupId, boolean withSamples);

	void addUser(String username, UserWithOptions user);

	boolean hasUser(String username);

	Long addToMoments(String username, Long groupId);

	boolean removeFromMoments(Long momentId);

	UserWithOptions getUser(String username);

	List<String> getUsernameList();

	List<UserWithOptions> getUserList();

	int getUsersCount();

	/**
	 * A sign-in counts as present only when both its id and its change number match.
	 */
	boolean hasSignIn(long signInId, int changeNumber);

	boolean addSignIn(long groupId, SignIn signIn);

	List<Moment> getMoments(DataProvider.MomentsSortOrder sortOrder, String searchString);

	List<Long> getUserMoments(String username);

	/**
	 * In the persistent implementation a value above zero means the group has a moment.
	 */
	long getMomentForGroup(long groupId);

	void setRootGroup(String username, long groupId);

	Date getGroupDateAdded(long groupId);

	Photo getPhoto(long photoId);

	void addGroupElement(long groupId, GroupElement childElement);

	/**
	 * The change number is kept per username and is written together with whether the sync
	 * succeeded and when it ran.
	 */
	Long getGroupElementCn(String username);

	void updateGroupElementCn(Long groupHierarchyCn, boolean syncSuccess, Date syncDate, String username);

	boolean updatePhoto(Photo samplePhoto, InformationLevel level);

	List<Long> getUnlockedRealms();

	void setUnlockedRealms(List<Long> unlockedRealms);

	boolean addFavoritesSet(long favoritesSetId,
			FavoritesSet favoritesSet,
			String photographerLogin, String clientLogin);

	FavoritesSet getFavoritesSet(long favoritesSetId);

	boolean isPhotoFavorite(PhotoKey photo, String photographerLogin, String clientLogin);

	/**
	 * Records local favorite edits for one set; a later addFavoritesSet for the same id
	 * discards them.
	 */
	void changeClientFavoritesSet(long favoritesSetId,
			List<PhotoKey> addedIds,
			List<PhotoKey> removedIds);
}
