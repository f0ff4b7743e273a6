/*
 * Stores and reads back the app's photos, groups, photosets, users, moments, sign-ins and per-user
 * settings in SQLite, using one writable database opened in the constructor. Groups and photosets
 * share the group_element table and are told apart by object_type. Photos live in the photo table
 * and are tied to photosets through photo_to_photoset rows that carry an order_index. Storing a
 * photoset also stores its title photo and its member photos, so these writes run inside the
 * callers' transactions. A per-instance map caches GroupHierarchy objects by id: getGroupHierarchy
 * checks it before the database, store and update paths refresh it, and deletes and access-control
 * updates evict from it. Most public methods catch exceptions, log them, and return false, null,
 * zero or an empty list rather than throwing.
 */
package com.draroza.zenfolio.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.AccessUpdater;
import com.draroza.zenfolio.model.dto.DateTime;
import com.draroza.zenfolio.model.dto.ExifTag;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoRotation;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.PhotoSetType;
import com.draroza.zenfolio.model.dto.SignIn;
import com.draroza.zenfolio.model.dto.UserWithOptions;
import com.draroza.zenfolio.utils.FormatUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataProviderSQL implements DataProvider {

	/**
	 * Built from the runtime class, so a subclass logs under its own class name.
	 */
	private final String TAG = getClass().getName();

	/**
	 * Opened once in the constructor and shared by every method, so nested begin/end transaction
	 * calls on it from different methods combine into one outer SQLite transaction.
	 */
	protected final SQLiteDatabase database;
	protected final SQLiteOpenHelper helper;
	/**
	 * Keyed by group element id. Only write paths (updateGroupElement and
	 * storeGroupHierarchyInternal) add entries; a database read in getGroupHierarchy never does.
	 * Entries last only as long as this instance.
	 */
	private Map<Long, GroupHierarchy> mGroupCache = new HashMap<Long, GroupHierarchy>();
	
	private static final String DEFAULT_UPLOAD_GALLERY_ID_NAME = "defaultUploadGalleryId";
	private static final String DEFAULT_UPLOAD_GALLERY_TITLE_NAME = "defaultUploadGalleryTitle";
	private static final String DEFAULT_UPLOAD_GALLERY_PHOTO_UPLOAD_URL_NAME = "defaultUploadGalleryPhotoUploadUrl";
	private static final String DEFAULT_UPLOAD_GALLERY_VIDEO_UPLOAD_URL_NAME = "defaultUploadGalleryVideoUploadUrl";

	/**
	 * getWritableDatabase runs on the calling thread and may trigger the helper's create or
	 * upgrade callbacks before any query here can run.
	 */
	public DataProviderSQL(SQLiteOpenHelper helper) {
		this.helper = helper;
		this.database = helper.getWritableDatabase();
	}

	@Override
	public boolean updatePhoto(Photo photo, InformationLevel informationLevel) {
		try {
			database.beginTransaction();
			storePhoto(photo, null, 0, informationLevel);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "updatePhoto FAILED: " + e.getMessage());
			return false;
		} finally {
			database.endTransaction();
		}
		return true;
	}	

	@Override
	public boolean updatePhotoVideoUrl(long photoId, String videoUrl) {
		boolean success = false;
		try {
			database.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("video_url", videoUrl);
			
			success = 0 < database.update("photo", cv, "id=?", new String[]{Long.toString(photoId)});
			database.setTransactionSuccessful();

			// reports success even when no row was updated
			return true;
		} catch (Exception e) {
			Log.e(TAG, "updatePhotoVideoUrl FAILED: " + e.getMessage());
			return success;
		} finally {
			database.endTransaction();
		}
	}	

	/**
	 * Flattens every Photo field into one ContentValues and upserts by id: it updates first and
	 * inserts only when no row matched. When photosetId is non-null it also inserts a link row
	 * carrying the caller's index. It never removes old links, so a caller that relinks a set must
	 * delete them first, as storePhotos does. A failed insert throws SQLException, so the caller's
	 * transaction does not commit.
	 */
	private void storePhoto(Photo photo, Long photosetId, int index, InformationLevel informationLevel)
			throws IOException {

		ContentValues values = new ContentValues();

		values.put("id", photo.getId());
		// An explicit NULL lets an update clear a previously stored background id; simply leaving
		// the key out would keep the old value.
		if (photo.getBackgroundId() != null)
			values.put("background_id", photo.getBackgroundId());
		else
			values.putNull("background_id");
		values.put("width", photo.getWidth());
		values.put("height", photo.getHeight());
		values.put("sequence", photo.getSequence());
		values.put("owner", photo.getOwner());
		values.put("title", photo.getTitle());
		values.put("mime_type", photo.getMimeType());
		values.put("views", photo.getViews());
		values.put("size", photo.getSize());
		values.put("gallery", photo.getGallery());
		values.put("original_url", photo.getOriginalUrl());
		values.put("url_core", photo.getUrlCore());
		values.put("url_host", photo.getUrlHost());
		values.put("url_token", photo.getUrlToken());
		values.put("page_url", photo.getPageUrl());
		values.put("mailbox_id", photo.getMailboxId());
		values.put("text_cn", photo.getTextCn());
		values.put("is_video", photo.isVideo());
		values.put("duration", photo.getDuration());
		values.put("caption", photo.getCaption());
		values.put("fileName", photo.getFileName());
		// Dates are stored as epoch milliseconds from Date.getTime. A missing DateTime wrapper and
		// a wrapper with a null value both become SQL NULL.
		if (photo.getUploadedOn() != null && photo.getUploadedOn().getValue() != null)
			values.put("uploaded_on", photo.getUploadedOn().getValue().getTime());
		else
			values.putNull("uploaded_on");
		if (photo.getTakenOn() != null && photo.getTakenOn().getValue() != null)
			values.put("taken_on", photo.getTakenOn().getValue().getTime());
		else
			values.putNull("taken_on");
		// Keywords and categories are stored as text through FormatUtils and read back in
		// getPhotoFromCursor by the matching deserialize calls, so the two formats must stay in
		// step.
		values.put("keywords", FormatUtils.serializeStringArray(photo.getKeywords()));
		values.put("categories", FormatUtils.serializeIntArray(photo.getCategories()));
		values.put("copyright", photo.getCopyright());
		// Stored by enum constant name and read back with PhotoRotation.valueOf, so renaming a
		// constant makes older rows fail to load. A null rotation throws here and aborts the whole
		// store.
		values.put("rotation", photo.getRotation().name());
		// Exif tags go into a blob produced by DBUtils serialization rather than into separate
		// columns.
		values.put("exif_tags", serializeExifTagArray(photo.getExifTags()));
		values.put("short_exif", photo.getShortExif());
		// Stored as the enum ordinal and read back by indexing InformationLevel.values().
		// Reordering or inserting constants changes the meaning of rows already stored.
		values.put("information_level", informationLevel.ordinal());
		values.put("pricing_key", photo.getPricingKey());
		// The key is left out when the URL is null or empty. On the update path this keeps a URL
		// set earlier, for example by updatePhotoVideoUrl, instead of wiping it.
		if (photo.getVideoUrl() != null && photo.getVideoUrl().length() > 0)
			values.put("video_url", photo.getVideoUrl());

		// The photo must carry a non-null AccessDescriptor; otherwise the store throws and the
		// transaction rolls back.
		fillAccessDescriptorValues(values, photo.getAccessDescriptor());

		// update returns the number of rows changed, so 0 means no photo with this id exists yet
		// and the row has to be inserted. insert returns -1 on failure, which is turned into an
		// exception.
		if (0 >= database.update("photo", values, "id=?", new String[] { Long.toString(photo.getId()) }))
			if (-1L == database.insert("photo", null, values))
				throw new SQLException("ERROR storing Photo object with id=" + photo.getId());

		// The link row records which set the photo belongs to and its position. getPhotoListCursor
		// sorts on order_index to rebuild the set order.
		if (null != photosetId) {
			ContentValues cv = new ContentValues();

			cv.put("photo_id", photo.getId());
			cv.put("photoset_id", photosetId);
			cv.put("order_index", index);

			// insert is used here, not an upsert; a failed link insert surfaces as an exception
			// that rolls back the caller's transaction.
			if (-1L == database.insert("photo_to_photoset", null, cv))
				throw new SQLException("ERROR storing PhotoToPhotoSet object with id=" + photo.getId());

		}
	}

	/**
	 * Mirrored by deserializeExifTagArray; both go through DBUtils, so the blob format is whatever
	 * DBUtils writes.
	 */
	private byte[] serializeExifTagArray(ExifTag[] exifTagArray) throws IOException {
		return DBUtils.serializeObject(exifTagArray);
	}

	/**
	 * Deletes every existing link for the set, then stores each photo with its array index as
	 * order_index. For example, [A, B, C] gets indexes 0, 1, 2, and that order returns on read.
	 * Photo rows for photos dropped from the set stay in the photo table. The method always
	 * returns true; failures come out as exceptions.
	 */
	private boolean storePhotos(Photo[] photos, long photosetId, InformationLevel informationLevel) throws IOException {
		database.delete("photo_to_photoset", "photoset_id= ?", new String[] { Long.toString(photosetId) });

		for (int i = 0; i < photos.length; i++) {
			Photo photo = photos[i];

			storePhoto(photo, photosetId, i, informationLevel);
		}

		return true;
	}

	/**
	 * Reads the cursor's current row into a new Photo. getColumnIndexOrThrow throws
	 * IllegalArgumentException for any missing column, so the cursor must select every photo
	 * column (a null projection or photo.*). The column order in the projection does not matter.
	 */
	private Photo getPhotoFromCursor(Cursor cursor) throws ClassNotFoundException, IllegalArgumentException,
			IOException {
		Photo photo = new Photo();
		int columnIndex;

		columnIndex = cursor.getColumnIndexOrThrow("id");
		photo.setId(cursor.getLong(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("background_id");
		// isNull is checked so a stored NULL background id comes back as null instead of a number.
		photo.setBackgroundId(cursor.isNull(columnIndex) ? null : cursor.getLong(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("width");
		photo.setWidth(cursor.getInt(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("height");
		photo.setHeight(cursor.getInt(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("sequence");
		photo.setSequence(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("owner");
		photo.setOwner(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("title");
		photo.setTitle(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("mime_type");
		photo.setMimeType(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("views");
		photo.setViews(cursor.getInt(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("size");
		photo.setSize(cursor.getInt(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("gallery");
		photo.setGallery(cursor.getLong(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("original_url");
		photo.setOriginalUrl(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("url_core");
		photo.setUrlCore(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("url_host");
		photo.setUrlHost(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("url_token");
		photo.setUrlToken(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("page_url");
		photo.setPageUrl(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("mailbox_id");
		photo.setMailboxId(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("text_cn");
		photo.setTextCn(cursor.getInt(columnIndex));

		// Booleans are written through ContentValues as 1 or 0, so only 1 reads back as true.
		columnIndex = cursor.getColumnIndexOrThrow("is_video");
		photo.setVideo(cursor.getInt(columnIndex) == 1);

		columnIndex = cursor.getColumnIndexOrThrow("duration");
		photo.setDuration(cursor.getInt(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("caption");
		photo.setCaption(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("fileName");
		photo.setFileName(cursor.getString(columnIndex));

		// Fresh DateTime objects are always created, even when taken_on or uploaded_on was stored
		// as NULL. Those columns are not checked with isNull, so a photo saved without dates comes
		// back with DateTime wrappers holding whatever getLong returns.
		DateTime takenOnDateTime = new DateTime();
		DateTime uploadedOnDateTime = new DateTime();

		columnIndex = cursor.getColumnIndexOrThrow("taken_on");
		takenOnDateTime.setValue(new Date(cursor.getLong(columnIndex)));

		columnIndex = cursor.getColumnIndexOrThrow("uploaded_on");
		uploadedOnDateTime.setValue(new Date(cursor.getLong(columnIndex)));

		photo.setTakenOn(takenOnDateTime);
		photo.setUploadedOn(uploadedOnDateTime);

		columnIndex = cursor.getColumnIndexOrThrow("keywords");
		photo.setKeywords(FormatUtils.deserializeStringArray(cursor.getString(columnIndex)));

		columnIndex = cursor.getColumnIndexOrThrow("categories");
		photo.setCategories(FormatUtils.deserializeIntArray(cursor.getString(columnIndex)));

		columnIndex = cursor.getColumnIndexOrThrow("copyright");
		photo.setCopyright(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("rotation");
		// valueOf throws for a name that is not an enum constant, which makes the whole row fail
		// to load.
		photo.setRotation(PhotoRotation.valueOf(cursor.getString(columnIndex)));

		columnIndex = cursor.getColumnIndexOrThrow("exif_tags");
		photo.setExifTags(deserializeExifTagArray(cursor.getBlob(columnIndex)));

		columnIndex = cursor.getColumnIndexOrThrow("short_exif");
		photo.setShortExif(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("information_level");
		// A stored ordinal outside the current enum range throws ArrayIndexOutOfBoundsException.
		photo.setInformationLevel(InformationLevel.values()[cursor.getInt(columnIndex)]);
		
		columnIndex = cursor.getColumnIndexOrThrow("pricing_key");
		photo.setPricingKey(cursor.getLong(columnIndex));
		
		columnIndex = cursor.getColumnIndexOrThrow("video_url");
		photo.setVideoUrl(cursor.getString(columnIndex));
		

		// The access fields share the photo row, so the same column-name rules apply as for
		// group_element rows.
		AccessDescriptor accessDescriptor = getAccessDescriptorFromCursor(cursor);
		photo.setAccessDescriptor(accessDescriptor);

		return photo;
	}

	/**
	 * Returns the array DBUtils rebuilds from the blob written by serializeExifTagArray.
	 */
	private ExifTag[] deserializeExifTagArray(byte[] blob) throws ClassNotFoundException, IOException {
		return DBUtils.deserializeObject(blob);
	}

	/**
	 * Delegates to getPhotoListInner. The result is ordered by each photo's order_index within the
	 * set.
	 */
	private List<Photo> getPhotoList(long photoSetId) throws ClassNotFoundException, IllegalArgumentException,
			IOException {
		return getPhotoListInner(photoSetId);
	}

	/**
	 * Joins photo rows to their link rows for one set, ordered by order_index. For example, set 42
	 * with links (photo 7, index 0) and (photo 3, index 1) yields photo 7 then photo 3. The id is
	 * a long formatted with %d, so no argument binding is used. The caller owns the returned
	 * cursor and must close it.
	 */
	private Cursor getPhotoListCursor(long photoSetId) {
		String dbCommand = String.format("SELECT %s.* FROM %s, %s WHERE %s.%s == %s.%s AND %s.%s = %d ORDER BY %s.%s",
				DatabaseHelper.PHOTO_TABLE_NAME, DatabaseHelper.PHOTO_TABLE_NAME, DatabaseHelper.PHOTO_TO_PHOTOSET_TABLE_NAME,
				DatabaseHelper.PHOTO_TABLE_NAME, DatabaseHelper.PHOTO_TABLE_COLUMN_ID,
				DatabaseHelper.PHOTO_TO_PHOTOSET_TABLE_NAME, DatabaseHelper.PHOTO_TO_PHOTOSET_TABLE_COLUMN_PHOTO_ID,
				DatabaseHelper.PHOTO_TO_PHOTOSET_TABLE_NAME, DatabaseHelper.PHOTO_TO_PHOTOSET_TABLE_COLUMN_PHOTOSET_ID, photoSetId,
				DatabaseHelper.PHOTO_TO_PHOTOSET_TABLE_NAME, DatabaseHelper.PHOTO_TO_PHOTOSET_TABLE_COLUMN_INDEX);

		return database.rawQuery(dbCommand, null);
	}

	/**
	 * The ids are Longs, so joining them with commas yields a numeric list such as "5,9,2" inside
	 * the IN clause. The caller owns the cursor; PhotoIterator closes it through close().
	 */
	private Cursor getPhotoListCursor(List<Long> photoIds) {

		// this query doesn't preserve the ordering of the photo ids list
		String dbCommand = String.format("SELECT %s.* FROM %s WHERE %s IN (%s)",
				DatabaseHelper.PHOTO_TABLE_NAME, DatabaseHelper.PHOTO_TABLE_NAME, DatabaseHelper.PHOTO_TABLE_COLUMN_ID,
				TextUtils.join(",", photoIds));
	
		return database.rawQuery(dbCommand, null);
	}


	/**
	 * Converts every joined row to a Photo and closes the cursor in finally, even when a row fails
	 * to parse. A parse failure propagates, and any photos already read are lost. A set with no
	 * links yields an empty list, not null.
	 */
	private List<Photo> getPhotoListInner(long photoSetId) throws ClassNotFoundException, IllegalArgumentException,
			IOException {
		Cursor cursor = null;
		List<Photo> photoList = new ArrayList<Photo>();

		try {
			cursor = getPhotoListCursor(photoSetId);
			if (null != cursor && cursor.getCount() > 0)
				while (cursor.moveToNext()) {
					Photo photo = getPhotoFromCursor(cursor);
					photoList.add(photo);
				}
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return photoList;
	}

	/**
	 * Used to resolve title photos. It returns a Photo only when exactly one row matches; no row,
	 * several rows, or any exception (logged) all give null, which leaves the title photo unset.
	 */
	private Photo getPhotoById(long photoId) {
		String param = Long.toString(photoId);
		Cursor cursor = null;
		try {
			cursor = database.query("photo", null, "id=?", new String[] { param }, null, null, null);

			if (null != cursor && 1 == cursor.getCount() && cursor.moveToNext()) {
				return getPhotoFromCursor(cursor);
			}
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getPhotoById] SQL exception: " + e.getMessage());
			return null;
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getPhotoById] Generic exception: " + e.getMessage());
			return null;
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return null;
	}

	/**
	 * Thin alias of getPhotoList, used when loading a photoset's photos with includePhotos.
	 */
	private List<Photo> listPhotos(long photosetId) throws ClassNotFoundException, IllegalArgumentException,
			IOException {
		return getPhotoList(photosetId);
	}

	@Override
	public List<Photo> getPhotos(long photosetId) {
        List<Photo> list = null;
        try {
            database.beginTransaction();
            list = getPhotoList(photosetId);
            database.setTransactionSuccessful();
        }  catch (Exception e) {
            Log.e(TAG, "getPhotos FAILED: " + e.getMessage());
        } finally {
            database.endTransaction();
        }

		return list;
		
	}
	
	@Override
	public List<Photo> getPhotos(List<Long> photoIds) {

        List<Photo> list = null;
        try {
            database.beginTransaction();
            list = getPhotoList(photoIds);
            database.setTransactionSuccessful();
        }  catch (Exception e) {
            Log.e(TAG, "getPhotos FAILED: " + e.getMessage());
        } finally {
            database.endTransaction();
        }
		return list;
		

	}

	/**
	 * Binds each id as its own "?" argument. For example, ids [5, 9, 2] produce "id IN (?,?,?)"
	 * with arguments "5", "9", "2". The database may return the rows as 2, 5, 9, and the sort then
	 * restores 5, 9, 2 by each id's position in photoIds. With an empty list the selection is
	 * null, so every photo row is returned.
	 */
	private List<Photo> getPhotoList(List<Long> photoIds) throws ClassNotFoundException, IllegalArgumentException,
			IOException {

		List<Photo> photoList = new ArrayList<Photo>();
		Cursor cursor = null;
		try {

			String[] whereClauseArgs = null;
			String queryArgsPlaceholders = "";
			if (photoIds != null && photoIds.size() > 0) 
			{
				whereClauseArgs = new String[photoIds.size()];
				for (int i = 0; i < photoIds.size(); i++) {
					whereClauseArgs[i] = Long.toString(photoIds.get(i));
					queryArgsPlaceholders += "?";
					if (i < photoIds.size() -1) queryArgsPlaceholders += ",";
				}
			}
			cursor = database.query("photo", null, whereClauseArgs != null ? "id IN (" + queryArgsPlaceholders + ")" : null, whereClauseArgs, null, null, null);
			if (null != cursor && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Photo photo = getPhotoFromCursor(cursor);
					photoList.add(photo);
				}
				// Sorting by indexOf puts the rows back in the caller's order. Collections.sort is
				// stable, so rows whose ids compare equal keep the order the database returned
				// them in.
				Collections.sort(photoList, new Comparator<Photo>() 
				{

					@Override
					public int compare(Photo lhv, Photo rhv) {
						return Integer.valueOf(photoIds.indexOf(Long.valueOf(lhv.getId()))).compareTo(Integer.valueOf(photoIds.indexOf(Long.valueOf(rhv.getId()))));
					}
					
				});
				
			}
			
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return photoList;
		
	}


	@Override
	public boolean updateGroupElement(GroupElement groupElement) {
		boolean result = true;
        try {
            database.beginTransaction();

            ContentValues values = new ContentValues();
            fillGroupElementValues(values, groupElement);
            
            // One Date is used for both columns so last_synced and last_updated hold the same
            // millisecond value.
            Date currentDate = new Date();
            values.put("last_synced", currentDate.getTime());
            values.put("last_updated", currentDate.getTime());

            if (-1 == database.update("group_element", values, "id=?", new String[]{Long.toString(groupElement.getId())})) {
                throw new SQLException("ERROR storing Photo object with id=" + groupElement.getId());
            }
            database.setTransactionSuccessful();

            // The cache is refreshed only after the transaction is marked successful.
            // updateGroupInCache takes its own new Date, so the cached timestamps can differ
            // slightly from the stored ones.
            this.updateGroupInCache(groupElement);
            
        }  catch (Exception e) {
            result = false;
            Log.e(TAG, "updateGroupHierarchy FAILED: " + e.getMessage());
        } finally {
            database.endTransaction();
        }

        return result;
		
	}
	

	/**
	 * Creates a cache entry when none exists, taking the username from the element's owner.
	 * Otherwise it replaces the element in the existing entry and keeps that entry's username and
	 * to-go fields. Either way lastSynced and lastUpdated become the current time, not the values
	 * that were written to the row.
	 */
	private void updateGroupInCache(GroupElement groupElement) {

		GroupHierarchy groupHierarchy = mGroupCache.get(groupElement.getId());
		if (groupHierarchy == null) {
			groupHierarchy = new GroupHierarchy();
			groupHierarchy.setUsername(groupElement.getOwner());
			mGroupCache.put(groupElement.getId(), groupHierarchy);
		}
		groupHierarchy.setGroupElement(groupElement);
		Date currentDate = new Date();
		groupHierarchy.setLastSynced(currentDate);
		groupHierarchy.setLastUpdated(currentDate);

	}

	/**
	 * Returns null when the id has never been written through this instance or has been evicted.
	 */
	private GroupHierarchy getGroupFromCache(long groupId) {

		return mGroupCache.get(groupId);

	}	
	
	/**
	 * Eviction forces the next getGroupHierarchy for this id to read the row from the database.
	 */
	private void deleteGroupFromCache(long groupId) {
		mGroupCache.remove(groupId);
	}		
	
	/**
	 * Only flips the flag on an entry that is already cached; an uncached id is ignored and will
	 * be read from the database later. The cached lastSynced is left as it is even when
	 * setGroupHierarchyToGo clears it in the row.
	 */
	private void updateGroupToGoInCache(long groupId, boolean isToGo)
	{
		GroupHierarchy groupHierarchyCacheItem = mGroupCache.get(groupId);		
		if (groupHierarchyCacheItem != null)
		{
			groupHierarchyCacheItem.setToGo(isToGo);
		}
	}
	
	@Override
	public boolean updateGroupHierarchy(GroupHierarchy groupHierarchy) {
		boolean result = true;
		try {
			database.beginTransaction();
			storeGroupHierarchyInternal(groupHierarchy);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			result = false;
			Log.e(TAG, "updateGroupHierarchy FAILED: " + e.getMessage());
		} finally {
			database.endTransaction();
		}

		return result;
	}

	@Override
	public boolean storeGroupHierarchy(GroupHierarchy groupHierarchy) {
		boolean result = true;
		try {
			database.beginTransaction();
			storeGroupHierarchyInternal(groupHierarchy);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			result = false;
			Log.e(TAG, "storeGroupHierarchy FAILED: " + e.getMessage());
		} finally {
			database.endTransaction();
		}

		return result;
	}

	/**
	 * Child elements are kept as one blob per row; deserializeGroupElements reads the same DBUtils
	 * format back.
	 */
	private byte[] serializeGroupElements(GroupElement[] groupElements) throws IOException {
		return DBUtils.serializeObject(groupElements);
	}

	private GroupElement[] deserializeGroupElements(byte[] blob) throws IOException, ClassNotFoundException {
		return DBUtils.deserializeObject(blob);
	}

	/**
	 * Writes every ac_ column from the descriptor; the descriptor must be non-null. expires_on is
	 * written only when an expiry exists. On the photo update path a missing expiry therefore
	 * keeps any old value, while a replace on group_element leaves the column at its default.
	 */
	private void fillAccessDescriptorValues(ContentValues values, AccessDescriptor accessDescriptor) {
		values.put("ac_realm_id", accessDescriptor.getRealmId());
		values.put("ac_type", accessDescriptor.getAccessType().name());
		values.put("ac_mask", FormatUtils.serializeAccessMask(accessDescriptor.getAccessMask()));
		values.put("ac_viewers", FormatUtils.serializeStringArray(accessDescriptor.getViewers()));
		// The boolean is stored as 1 or 0 and read back with == 1 in
		// getAccessDescriptorFromCursor.
		values.put("ac_is_derived", accessDescriptor.isDerived());
		values.put("ac_password_hint", accessDescriptor.getPasswordHint());
		values.put("ac_src_password_hint", accessDescriptor.getSrcPasswordHint());
		if (null != accessDescriptor.getExpiresOn())
			values.put("expires_on", accessDescriptor.getExpiresOn().getValue().getTime());
	}

	/**
	 * Fills the columns shared by all group elements, then the type-specific ones, chosen by the
	 * object_type string together with an instanceof check. If the two disagree, only the shared
	 * columns are filled. It can write the photo table and replace photoset links, so it must run
	 * inside the caller's transaction, as it does on every shown path. A null object type throws.
	 */
	private void fillGroupElementValues(ContentValues values, GroupElement groupElement) throws IOException {
		values.put("id", groupElement.getId());
		values.put("owner", groupElement.getOwner());
		values.put("title", groupElement.getTitle());
		values.put("group_index", groupElement.getGroupIndex());
		values.put("object_type", groupElement.getObjectType());

		// The SignIn object is stored as a DBUtils blob and read back in
		// extractGroupElementValues.
		values.put("sign_in", DBUtils.serializeObject(groupElement.getSignIn()));

		fillAccessDescriptorValues(values, groupElement.getAccessDescriptor());

		if (groupElement.getObjectType().equals(Group.NAME)) {
			if (groupElement instanceof Group) {
				Group group = (Group) groupElement;
				if (null != group) {
					// createdOn and modifiedOn and their values must be non-null; a missing one
					// throws and aborts the store.
					values.put("created_on", group.getCreatedOn().getValue().getTime());
					values.put("modified_on", group.getModifiedOn().getValue().getTime());
					values.put("page_url", group.getPageUrl());
					
					// The last entry of parentGroups becomes parent_group_id. For example, [1, 20,
					// 300] stores 300, and a null or empty array stores ConstantValues.INVALID_ID.
					// getParentGroupId and getGroupInternalPhotoList read this column.
					long parentGroupId;
					if (group.getParentGroups() != null && group.getParentGroups().length > 0)
						parentGroupId = group.getParentGroups()[group.getParentGroups().length - 1];
					else
						parentGroupId = ConstantValues.INVALID_ID;
					
					values.put("parent_group_id", parentGroupId);
					
					// Only the photo id goes into the group row. The photo itself is upserted at
					// Level1 with no set link, which overwrites any richer row already stored for
					// the same photo. On read the photo is loaded again through getPhotoById when
					// the stored id is above zero.
					if (group.getTitlePhoto() != null) {
						values.put("title_photo", group.getTitlePhoto().getId());
						storePhoto(group.getTitlePhoto(), null, 0, InformationLevel.Level1);
					}

					values.put("mailbox_id", group.getMailboxId());
					values.put("text_cn", group.getTextCn());
					values.put("caption", group.getCaption());
					values.put("photo_count", group.getPhotoCount());
					// The full ancestor list is kept as text alongside the single parent_group_id
					// column.
					values.put("parent_groups", FormatUtils.serializeLongArray(group.getParentGroups()));
					values.put("immediate_children_count", group.getImmediateChildrenCount());
					values.put("collection_count", group.getCollectionCount());
					values.put("sub_group_count", group.getSubGroupCount());
					values.put("gallery_count", group.getGalleryCount());
					// Child elements are not stored as rows of their own here; they travel inside
					// the parent's blob.
					values.put("elements", serializeGroupElements(group.getElements()));
				}
			}
		} else if (groupElement.getObjectType().equals(PhotoSet.NAME)) {
			if (groupElement instanceof PhotoSet) {
				PhotoSet photoset = (PhotoSet) groupElement;
				if (null != photoset) {
					values.put("created_on", photoset.getCreatedOn().getValue().getTime());
					values.put("modified_on", photoset.getModifiedOn().getValue().getTime());
					values.put("page_url", photoset.getPageUrl());
					
					// Same parent rule as for groups: the last entry of parentGroups, or
					// ConstantValues.INVALID_ID when there are no parents.
					long parentGroupId;
					if (photoset.getParentGroups() != null && photoset.getParentGroups().length > 0)
						parentGroupId = photoset.getParentGroups()[photoset.getParentGroups().length - 1];
					else
						parentGroupId = ConstantValues.INVALID_ID;

					
					values.put("parent_group_id", parentGroupId);
					
					// The title photo is stored the same way as in the group branch: upserted at
					// Level1 with no set link.
					if (photoset.getTitlePhoto() != null) {
						values.put("title_photo", photoset.getTitlePhoto().getId());
						storePhoto(photoset.getTitlePhoto(), null, 0, InformationLevel.Level1);
					}
					
					
					values.put("mailbox_id", photoset.getMailboxId());
					values.put("text_cn", photoset.getTextCn());
					values.put("photo_list_cn", photoset.getPhotoListCn());
					values.put("caption", photoset.getCaption());
					values.put("photo_count", photoset.getPhotoCount());
					values.put("parent_groups", FormatUtils.serializeLongArray(photoset.getParentGroups()));
					values.put("photoset_type", photoset.getType().name());
					values.put("featured_index", photoset.getFeaturedIndex());
					values.put("views", photoset.getViews());
					values.put("upload_url", photoset.getUploadUrl());
					values.put("video_upload_url", photoset.getVideoUploadUrl());
					values.put("keywords", FormatUtils.serializeStringArray(photoset.getKeywords()));
					values.put("categories", FormatUtils.serializeIntArray(photoset.getCategories()));
					values.put("is_random_title_photo", photoset.isRandomTitlePhoto());
					values.put("photo_bytes", photoset.getPhotoBytes());
					values.put("pricing_key", photoset.getPricingKey());
					
					// Links are rewritten only when the set reports photos and actually carries an
					// array of them. Otherwise the existing photo_to_photoset rows are left as
					// they are.
					if (photoset.getPhotoCount() > 0 && photoset.getPhotos() != null && photoset.getPhotos().length > 0) {
						// always store the photos of the set as well
						storePhotos(photoset.getPhotos(), photoset.getId(), InformationLevel.Level1);
					}
					
				}
			}
		}
	}

	/**
	 * Builds the full group_element row, including the sync metadata and the username, and writes
	 * it with replace. With replace, columns left out of values (another type's columns,
	 * expires_on, or title_photo when there is none) take their defaults instead of keeping old
	 * values. The cache is then refreshed with the element, but it receives new timestamps, not
	 * the ones just stored.
	 */
	private void storeGroupHierarchyInternal(GroupHierarchy groupHierarchy) throws IOException {
		ContentValues values = new ContentValues();

		if (null != groupHierarchy.getLastSynced())
			values.put("last_synced", groupHierarchy.getLastSynced().getTime());
		else
			values.putNull("last_synced");
		
		if (null != groupHierarchy.getToGoLastSynced())
			values.put("to_go_last_synced", groupHierarchy.getToGoLastSynced().getTime());
		else
			values.putNull("to_go_last_synced");
		
		// Stored as 1 or 0; readers treat any nonzero value as true.
		values.put("is_to_go", groupHierarchy.isToGo() ? 1 : 0);

		if (null != groupHierarchy.getLastUpdated())
			values.put("last_updated", groupHierarchy.getLastUpdated().getTime());
		else
			values.putNull("last_updated");

		GroupElement groupElement = groupHierarchy.getGroupElement();
		fillGroupElementValues(values, groupElement);

		values.put("username", groupHierarchy.getUsername());

		// replace returns the new row id, or -1 when the write fails, and that is turned into an
		// exception so the transaction does not commit.
		if (-1 == database.replace("group_element", null, values))
			throw new SQLException("ERROR storing Photo object with id=" + groupElement.getId());

		
		this.updateGroupInCache(groupElement);
		
	}

	@Override
	public boolean storeGroupHierarchyList(Collection<GroupHierarchy> groupHierarchies) {
		boolean result = false;
		try {

            database.beginTransaction();
			for (GroupHierarchy gh : groupHierarchies) {
				if (!storeGroupHierarchy(gh))
				{
					return false;
				}
			}
			database.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			result = false;
			Log.e(TAG, "storeGroupHierarchyList FAILED: " + e.getMessage());
		}
		finally
		{
            database.endTransaction();
		}
		return result;
	}

	/**
	 * Reads object_type first to decide between building a Group and a PhotoSet. It then fills the
	 * shared columns, the type-specific columns, the access descriptor and finally the
	 * GroupHierarchy metadata. Any other object_type leaves groupElement null, so
	 * setAccessDescriptor throws and the caller's catch logs it. Photos are loaded only when
	 * includePhotos is true.
	 */
	private GroupHierarchy getGroupHierarchyFromCursor(Cursor cursor, boolean includePhotos)
			throws IllegalArgumentException, IOException, ClassNotFoundException {
		int columnIndex;

		columnIndex = cursor.getColumnIndexOrThrow("object_type");
		String objectType = cursor.getString(columnIndex);

		GroupElement groupElement = null;

		if (objectType.equals(Group.NAME)) {
			Group group = new Group();

			groupElement = group;

			extractGroupElementValues(groupElement, cursor);

			DateTime createdOnDateTime = new DateTime();
			DateTime dateTimeModifiedOn = new DateTime();

			columnIndex = cursor.getColumnIndexOrThrow("created_on");
			createdOnDateTime.setValue(new Date(cursor.getLong(columnIndex)));

			columnIndex = cursor.getColumnIndexOrThrow("modified_on");
			dateTimeModifiedOn.setValue(new Date(cursor.getLong(columnIndex)));

			group.setCreatedOn(createdOnDateTime);
			group.setModifiedOn(dateTimeModifiedOn);

			columnIndex = cursor.getColumnIndexOrThrow("page_url");
			group.setPageUrl(cursor.getString(columnIndex));

			// A stored id of zero or less means no title photo. A failed lookup also leaves the
			// title photo null.
			columnIndex = cursor.getColumnIndexOrThrow("title_photo");
			long photoId = cursor.getLong(columnIndex);
			if (photoId > 0)
				group.setTitlePhoto(getPhotoById(photoId));

			columnIndex = cursor.getColumnIndexOrThrow("mailbox_id");
			group.setMailboxId(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndexOrThrow("text_cn");
			group.setTextCn(cursor.getInt(columnIndex));

			columnIndex = cursor.getColumnIndexOrThrow("caption");
			group.setCaption(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndexOrThrow("photo_count");
			group.setPhotoCount(cursor.getInt(columnIndex));

			columnIndex = cursor.getColumnIndexOrThrow("parent_groups");
			group.setParentGroups(FormatUtils.deserializeLongArray(cursor.getString(columnIndex)));

			columnIndex = cursor.getColumnIndexOrThrow("immediate_children_count");
			group.setImmediateChildrenCount(cursor.getInt(columnIndex));

			columnIndex = cursor.getColumnIndexOrThrow("collection_count");
			group.setCollectionCount(cursor.getInt(columnIndex));

			columnIndex = cursor.getColumnIndexOrThrow("sub_group_count");
			group.setSubGroupCount(cursor.getInt(columnIndex));

			columnIndex = cursor.getColumnIndexOrThrow("gallery_count");
			group.setGalleryCount(cursor.getInt(columnIndex));

			columnIndex = cursor.getColumnIndexOrThrow("elements");
			group.setElements(deserializeGroupElements(cursor.getBlob(columnIndex)));
			
		} else if (objectType.equals(PhotoSet.NAME)) {
			PhotoSet photoSet = new PhotoSet();

			groupElement = photoSet;

			extractGroupElementValues(groupElement, cursor);

			DateTime createdOnDateTime = new DateTime();
			DateTime dateTimeModifiedOn = new DateTime();

			columnIndex = cursor.getColumnIndexOrThrow("created_on");
			createdOnDateTime.setValue(new Date(cursor.getLong(columnIndex)));

			columnIndex = cursor.getColumnIndexOrThrow("modified_on");
			dateTimeModifiedOn.setValue(new Date(cursor.getLong(columnIndex)));

			photoSet.setCreatedOn(createdOnDateTime);
			photoSet.setModifiedOn(dateTimeModifiedOn);

			columnIndex = cursor.getColumnIndexOrThrow("page_url");
			photoSet.setPageUrl(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndexOrThrow("title_photo");
			long photoId = cursor.getLong(columnIndex);
			if (photoId > 0)
				photoSet.setTitlePhoto(getPhotoById(photoId));

			columnIndex = cursor.getColumnIndexOrThrow("mailbox_id");
			photoSet.setMailboxId(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndexOrThrow("text_cn");
			photoSet.setTextCn(cursor.getInt(columnIndex));

			columnIndex = cursor.getColumnIndexOrThrow("photo_list_cn");
			photoSet.setPhotoListCn(cursor.getInt(columnIndex));

			columnIndex = cursor.getColumnIndexOrThrow("caption");
			photoSet.setCaption(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndexOrThrow("photo_count");
			photoSet.setPhotoCount(cursor.getInt(columnIndex));

			columnIndex = cursor.getColumnIndexOrThrow("parent_groups");
			photoSet.setParentGroups(FormatUtils.deserializeLongArray(cursor.getString(columnIndex)));

			columnIndex = cursor.getColumnIndexOrThrow("photoset_type");
			photoSet.setType(PhotoSetType.valueOf(cursor.getString(columnIndex)));

			columnIndex = cursor.getColumnIndexOrThrow("featured_index");
			photoSet.setFeaturedIndex(cursor.getInt(columnIndex));

			columnIndex = cursor.getColumnIndexOrThrow("views");
			photoSet.setViews(cursor.getInt(columnIndex));

			columnIndex = cursor.getColumnIndexOrThrow("upload_url");
			photoSet.setUploadUrl(cursor.getString(columnIndex));
			
			columnIndex = cursor.getColumnIndexOrThrow("video_upload_url");
			photoSet.setVideoUploadUrl(cursor.getString(columnIndex));
			
			columnIndex = cursor.getColumnIndexOrThrow("keywords");
			photoSet.setKeywords(FormatUtils.deserializeStringArray(cursor.getString(columnIndex)));

			columnIndex = cursor.getColumnIndexOrThrow("categories");
			photoSet.setCategories(FormatUtils.deserializeIntArray(cursor.getString(columnIndex)));

			columnIndex = cursor.getColumnIndexOrThrow("is_random_title_photo");
			photoSet.setRandomTitlePhoto(cursor.getInt(columnIndex) == 1);

			columnIndex = cursor.getColumnIndexOrThrow("photo_bytes");
			photoSet.setPhotoBytes(cursor.getLong(columnIndex));
			
			columnIndex = cursor.getColumnIndexOrThrow("pricing_key");
			photoSet.setPricingKey(cursor.getLong(columnIndex));
			
			// Loads the set's photos through the link table, ordered by order_index; a null list
			// becomes an empty array.
			if (includePhotos) {
				// get the actual photolist from db for this photoset:
				List<Photo> photoList = listPhotos(photoSet.getId());

				if (photoList != null){
					photoSet.setPhotos(photoList.toArray(new Photo[0]));
				}
				else
					photoSet.setPhotos(new Photo[0]);
			}
		}

		AccessDescriptor accessDescriptor = getAccessDescriptorFromCursor(cursor);
		groupElement.setAccessDescriptor(accessDescriptor);
		groupElement.setObjectType(objectType);

		GroupHierarchy groupHierarchy = new GroupHierarchy();

		columnIndex = cursor.getColumnIndexOrThrow("last_synced");
		// isNull is checked here, so timestamps stored as NULL come back as null Dates rather than
		// the epoch.
		Date lastSynced = !cursor.isNull(columnIndex) ? new Date(cursor.getLong(columnIndex)) : null;
		
		columnIndex = cursor.getColumnIndexOrThrow("to_go_last_synced");
		Date toGoLastSynced = !cursor.isNull(columnIndex) ? new Date(cursor.getLong(columnIndex)) : null;		
		
		columnIndex = cursor.getColumnIndexOrThrow("is_to_go");
		// Any nonzero value counts as to-go, matching the "is_to_go != 0" filters used in the
		// queries below.
		boolean isToGo = cursor.getInt(columnIndex) == 0 ? false : true;

		columnIndex = cursor.getColumnIndexOrThrow("last_updated");
		Date lastUpdated = !cursor.isNull(columnIndex) ? new Date(cursor.getLong(columnIndex)) : null;

		columnIndex = cursor.getColumnIndexOrThrow("username");
		String username = cursor.getString(columnIndex);

		groupHierarchy.setGroupElement(groupElement);
		groupHierarchy.setLastSynced(lastSynced);
		groupHierarchy.setToGoLastSynced(toGoLastSynced);		
		groupHierarchy.setToGo(isToGo);
		groupHierarchy.setLastUpdated(lastUpdated);
		groupHierarchy.setUsername(username);

		return groupHierarchy;
	}

	/**
	 * Reads the columns shared by every group element. The sign_in blob is passed back through
	 * DBUtils and assigned by the type inference of its generic return.
	 */
	private void extractGroupElementValues(GroupElement groupElement, Cursor cursor)
			throws ClassNotFoundException, IllegalArgumentException, IOException {
		int columnIndex;

		columnIndex = cursor.getColumnIndexOrThrow("id");
		groupElement.setId(cursor.getLong(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("title");
		groupElement.setTitle(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("group_index");
		groupElement.setGroupIndex(cursor.getInt(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("owner");
		groupElement.setOwner(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("object_type");
		groupElement.setObjectType(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("sign_in");
		groupElement.setSignIn(DBUtils.deserializeObject(cursor.getBlob(columnIndex)));
	}

	@Override
	public boolean deleteGroupHierarchy(long id) {
		try {
			deleteGroupFromCache(id);
			
			return 1 == database.delete("group_element", "id = ?", new String[] { Long.toString(id) });
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.deleteGroupHierarchy] SQL exception: " + e.getMessage());
		}

		return false;
	}

	/**
	 * Rebuilds the descriptor from the ac_ columns of whichever row the cursor is on, so it serves
	 * both photo and group_element rows. expires_on is applied only when it is above zero, which
	 * mirrors fillAccessDescriptorValues skipping a missing expiry.
	 */
	final AccessDescriptor getAccessDescriptorFromCursor(Cursor cursor) {
		int columnIndex;

		AccessDescriptor accessDescriptor = new AccessDescriptor();

		columnIndex = cursor.getColumnIndexOrThrow("ac_mask");
		accessDescriptor.setAccessMask(FormatUtils.deserializeAccessMask(cursor.getString(columnIndex)));

		columnIndex = cursor.getColumnIndexOrThrow("ac_realm_id");
		accessDescriptor.setRealmId(cursor.getLong(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("ac_type");
		accessDescriptor.setAccessType(AccessType.valueOf(cursor.getString(columnIndex)));

		columnIndex = cursor.getColumnIndexOrThrow("ac_viewers");
		accessDescriptor.setViewers(FormatUtils.deserializeStringArray(cursor.getString(columnIndex)));

		columnIndex = cursor.getColumnIndexOrThrow("ac_is_derived");
		accessDescriptor.setDerived(cursor.getInt(columnIndex) == 1);

		columnIndex = cursor.getColumnIndexOrThrow("ac_password_hint");
		accessDescriptor.setPasswordHint(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("ac_src_password_hint");
		accessDescriptor.setSrcPasswordHint(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndexOrThrow("expires_on");
		long expiresOn = cursor.getLong(columnIndex);
		if (expiresOn > 0) {
			DateTime date = new DateTime();
			date.setValue(new Date(expiresOn));
			accessDescriptor.setExpiresOn(date);
		}

		return accessDescriptor;
	}

	@Override
	public boolean updateGroupAccessControl(long groupId, AccessUpdater updater) {
		try {
			database.beginTransaction();

			ContentValues values = new ContentValues();

			if (null != updater.getIsDerived())
				values.put("ac_is_derived", updater.getIsDerived());

			if (null != updater.getAccessMask()) {
				values.put("ac_mask", FormatUtils.serializeAccessMask(updater.getAccessMask()));
			}

			if (null != updater.getAccessType())
				values.put("ac_type", updater.getAccessType().name());

			if (null != updater.getPassword())
				values.put("ac_password_hint", updater.getPassword());

			if (null != updater.getViewers())
				values.put("ac_viewers", FormatUtils.serializeStringArray(updater.getViewers()));

			// The cached hierarchy is dropped, so the next read comes from the updated row.
			database.update("group_element", values, "id = ?", new String[] { Long.toString(groupId) });
			database.setTransactionSuccessful();
			deleteGroupFromCache(groupId);

		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.updateGroupAccessControl] SQL exception: " + e.getMessage());
			return false;
		} finally {
			database.endTransaction();
		}

		return true;
	}

	@Override
	public boolean updatePhotoAccessControl(long photoId, AccessUpdater updater) {
		try {
			database.beginTransaction();

			ContentValues values = new ContentValues();

			if (null != updater.getIsDerived())
				values.put("ac_is_derived", updater.getIsDerived());

			if (null != updater.getAccessMask()) {
				values.put("ac_mask", FormatUtils.serializeAccessMask(updater.getAccessMask()));
			}

			if (null != updater.getAccessType())
				values.put("ac_type", updater.getAccessType().name());

			if (null != updater.getPassword())
				values.put("ac_password_hint", updater.getPassword());

			if (null != updater.getViewers())
				values.put("ac_viewers", FormatUtils.serializeStringArray(updater.getViewers()));

			database.update("photo", values, "id = ?", new String[] { Long.toString(photoId) });
			database.setTransactionSuccessful();

		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.updatePhotoAccessControl] SQL exception: " + e.getMessage());
			return false;
		} finally {
			database.endTransaction();
		}

		return true;
	}

	@Override
	public boolean storeQuickBlogPostDraft(long photoId, QuickBlogPostData data) {
		boolean result = false;
		try {
			database.beginTransaction();

			ContentValues values = new ContentValues();
			values.put("photo_id", photoId);
			values.put("quick_blog_post_caption", data.caption);
			values.put("quick_blog_post_title", data.title);
			// Keywords are written with FormatUtils.formatKeywords and read back by splitting on
			// ",", so the two formats must stay in step.
			values.put("quick_blog_post_keywords", FormatUtils.formatKeywords(data.keywords));

			if (database.replace("quick_blog_post", null, values) == photoId) {
				database.setTransactionSuccessful();
				result = true;
			}

		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.storeQuickBlogPostDraft] SQL exception: " + e.getMessage());
		} finally {
			database.endTransaction();
		}

		return result;
	}

	@Override
	public QuickBlogPostData getQuickBlogPostDraft(long photoId) {
		QuickBlogPostData result = null;
		Cursor cursor = null;
		try {
			cursor = database.query("quick_blog_post", null, "photo_id=?", new String[] { Long.toString(photoId) },
					null, null, null);

			if (null != cursor && 1 == cursor.getCount() && cursor.moveToNext()) {
				int columnIndex;

				result = new QuickBlogPostData();

				columnIndex = cursor.getColumnIndexOrThrow("quick_blog_post_caption");
				result.caption = cursor.getString(columnIndex);

				columnIndex = cursor.getColumnIndexOrThrow("quick_blog_post_title");
				result.title = cursor.getString(columnIndex);

				columnIndex = cursor.getColumnIndexOrThrow("quick_blog_post_keywords");
				result.keywords = FormatUtils.deserializeStringArray(cursor.getString(columnIndex), ",");
			}
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getQuickBlogPostDraft] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getQuickBlogPostDraft] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;
	}

	@Override
	public GroupHierarchy getGroupHierarchy(long id, boolean includePhotos) {
		GroupHierarchy result = null;
		Cursor cursor = null;

		try {
		
			if ((result = getGroupFromCache(id)) != null)
			{
				return result;
			}
			
			cursor = database.query("group_element", null, "id=?", new String[] { Long.toString(id) }, null, null, null);

			if (null != cursor) {
				if (1 == cursor.getCount()) {
					cursor.moveToFirst();
					result = getGroupHierarchyFromCursor(cursor, includePhotos);
				}
			}
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getGroupHierarchy] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getGroupHierarchy] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;
	}

	@Override
	public GroupHierarchy getRootGroupHierarchy(String username) {
		GroupHierarchy result = null;
		Cursor cursor = null;
		try {
			cursor = database.query("config", new String[] { "root_group_id" }, "username=?",
					new String[] { username }, null, null, null);

			if (null != cursor && 1 == cursor.getCount()) {
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndexOrThrow("root_group_id");
				
				long id = cursor.getLong(columnIndex);

				// The cursor is closed and cleared before the nested lookup so finally does not
				// close it again and no cursor stays open during the second query.
				cursor.close();
				cursor = null;

				result = getGroupHierarchy(id, false);
			}
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getRootGroupHierarchy] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getRootGroupHierarchy] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;
	}

	@Override
	public boolean storeRootGroupHierarchy(String username, long groupId) {
		try {
			ContentValues values = new ContentValues();

			values.put("root_group_id", groupId);
			values.put("username", username);

			return -1 != database.replace("config", null, values);
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getRootGroupHierarchy] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getRootGroupHierarchy] Generic exception: " + e.getMessage());
		}

		return false;
	}

	@Override
	public List<GroupHierarchy> listToGoGroupHierarchy(String username) {
		List<GroupHierarchy> result = new ArrayList<GroupHierarchy>();

		Cursor cursor = null;

		try {
			cursor = database.query("group_element", null, "username=? AND is_to_go != 0",
					new String[] { username }, null, null, null);

			while (null != cursor && cursor.moveToNext()) {
				GroupHierarchy groupHierarchy = getGroupHierarchyFromCursor(cursor, false);
				result.add(groupHierarchy);
			}

		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.listToGoGroupHierarchy] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.listToGoGroupHierarchy] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;
	}

	@Override
	public int getToGoListSize(String username) {
		int size = 0;
		Cursor cursor = null;

		try {
			cursor = database.rawQuery("SELECT COUNT(*) FROM group_element WHERE username=? AND is_to_go != 0", new String[] {username});

			if (null != cursor && cursor.moveToNext()) {
				size = cursor.getInt(0);
			}

		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getToGoListSize] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getToGoListSize] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return size;
	}

	@Override
	public boolean isGroupToGo(long groupId) {
		boolean returnValue = false;
		Cursor cursor = null;

		try {
			cursor = database.query("group_element", new String[] { "is_to_go" }, "id=?",
					new String[] { Long.toString(groupId) }, null, null, null);

			if (cursor != null && cursor.moveToNext()) {
				int columnIndex = cursor.getColumnIndexOrThrow("is_to_go");
				int isToGo = cursor.getInt(columnIndex);

				if (isToGo != 0)
					returnValue = true;
			}

		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.isGroupToGo] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.isGroupToGo] Generic exception: " + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return returnValue;
	}

	@Override
	public boolean hasGroupHierarchy(long groupId) {
		boolean result = false;
		Cursor cursor = null;

		try {
			cursor = database.query("group_element", new String[] { "id" }, "id=?",
					new String[] { Long.toString(groupId) }, null, null, null);

			if (cursor != null && cursor.getCount() == 1) {
				result = true;
			}

		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.hasGroupHierarchy] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.hasGroupHierarchy] Generic exception: " + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return result;

	}

	@Override
	public boolean hasRootGroupHierarchy(String username) {
		Cursor cursor = null;
		try {
			cursor = database.query("config", new String[] { "root_group_id" }, "username=?",
					new String[] { username }, null, null, null);

			return null != cursor && cursor.getCount() > 0;
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.hasRootGroupHierarchy] Exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return false;
	}

	@Override
	public boolean storeGroupHierarchyCn(long groupHierarchyCn, boolean syncSuccess, java.util.Date syncDate,
			String username) {
		try {
			ContentValues cv = new ContentValues();

			cv.put("hierarchy_cn", groupHierarchyCn);
			cv.put("group_synchronization_result", syncSuccess);
			cv.put("group_synchronization_timestamp", syncDate.getTime());

			return -1L != database.update("config", cv, "username=?", new String[] { username });
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.storeGroupHierarchyCn] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.storeGroupHierarchyCn] Generic exception: " + e.getMessage());
		}

		return false;
	}

	@Override
	public Long getGroupHierarchyCn(String username) {
		Long result = null;
		Cursor cursor = null;

		try {
			cursor = database.query("config", new String[] { "hierarchy_cn" },
					"username=?", new String[] { username }, null, null, null);

			if (null != cursor && cursor.moveToNext()) {
				int columnIndex;

				columnIndex = cursor.getColumnIndexOrThrow("hierarchy_cn");
				result = cursor.getLong(columnIndex);
			}

		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getHierarchyCn] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getHierarchyCn] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;
	}

	@Override
	public boolean storeGroupHierarchySynchronizationResult(boolean syncSuccess, java.util.Date syncDate, String username) {
		try {
			ContentValues cv = new ContentValues();

			cv.put("username", username);
			cv.put("group_synchronization_result", syncSuccess);
			cv.put("group_synchronization_timestamp", syncDate.getTime());

			return -1L != database.update("config", cv, "username=?", new String[] { username });
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.storeGroupHierarchyCn] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.storeGroupHierarchyCn] Generic exception: " + e.getMessage());
		}

		return false;
	}

	@Override
	public Pair<Boolean, java.util.Date> getGroupHierarchySynchronizationResult(String username) {
		Pair<Boolean, java.util.Date> result = null;
		Cursor cursor = null;

		try {
			cursor = database.query("config",
					new String[] { "group_synchronization_result", "group_synchronization_timestamp" }, "username=?",
					new String[] { username }, null, null, null);

			if (null != cursor && cursor.moveToNext()) {
				int columnIndex;

				columnIndex = cursor.getColumnIndexOrThrow("group_synchronization_result");
				Boolean syncSuccess = cursor.getInt(columnIndex) != 0;

				columnIndex = cursor.getColumnIndexOrThrow("group_synchronization_timestamp");
				java.util.Date syncDate = new java.util.Date(cursor.getLong(columnIndex));

				result = new Pair<Boolean, java.util.Date>(syncSuccess, syncDate);
			}

		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getHierarchyCn] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getHierarchyCn] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;
	}

	@Override
	public boolean setGroupHierarchyToGo(long groupId, boolean isToGo) {

		try {
			database.beginTransaction();

			ContentValues values = new ContentValues();

			values.put("is_to_go", isToGo ? 1 : 0);
			values.put("id", groupId);

			if (!isToGo)
				values.putNull("last_synced");

			database.update("group_element", values, "id=?", new String[] { Long.toString(groupId) });
			database.setTransactionSuccessful();
			updateGroupToGoInCache(groupId, isToGo);
		} catch (Exception e) {
			Log.e(TAG, "storeGroupHierarchy FAILED: " + e.getMessage());
			return false;
		}
		finally {
			database.endTransaction();
		}		

		return true;
	}


	@Override
	public String getGroupTitle(long id) {
		String result = null;
		Cursor cursor = null;

		try {
			cursor = database.query("group_element", new String[] { "title" }, "id=?",
					new String[] { Long.toString(id) }, null, null, null);

			if (null != cursor && cursor.moveToNext()) {
				int columnIndex;

				columnIndex = cursor.getColumnIndexOrThrow("title");
				result = cursor.getString(columnIndex);
			}

		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getGroupTitle] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getGroupTitle] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;
	}

	@Override
	public String getGroupType(long id) {
		String result = null;
		Cursor cursor = null;

		try {
			cursor = database.query("group_element", new String[] { "object_type" }, "id=?",
					new String[] { Long.toString(id) }, null, null, null);

			if (null != cursor && cursor.moveToNext()) {
				int columnIndex;

				columnIndex = cursor.getColumnIndexOrThrow("object_type");
				result = cursor.getString(columnIndex);
			}

		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getGroupType] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getGroupType] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;
	}

	/**
	 * The constraint is wrapped in % on both sides; "%%" in the format string gives a literal
	 * percent sign. For example, "sea" becomes "%sea%". Percent and underscore characters inside
	 * the constraint still act as LIKE wildcards. Rows are copied into a MatrixCursor with an
	 * "_id" column so the source cursor can be closed in finally. Index 1 is id and index 0 is
	 * title, following the projection order. Returns null on error.
	 */
	public Cursor groupTitleSuggestionCursor(String username, CharSequence constraint) {
		Cursor cursor = null;

		try {
			cursor = database.query("group_element", new String[] { "title", "id" },
					"title LIKE ? AND username = ?", new String[] { String.format("%%%s%%", constraint), username },
					null, null, null);
			MatrixCursor result = new MatrixCursor(new String[] { "_id", "title" });

			while (cursor.moveToNext())
				result.addRow(new Object[] {cursor.getLong(1), cursor.getString(0)});

			return result;
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getGroupType] SQL exception: " + e.getMessage());
			return null;
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getGroupType] Generic exception: " + e.getMessage());
			return null;
		} finally {
			if (null != cursor)
				cursor.close();
		}
	}

	/**
	 * Wraps an open photo cursor and turns rows into Photo objects only when asked. Whoever holds
	 * the iterator owns the cursor and must call close.
	 */
	private class PhotoIterator implements Iterator<Photo> {
		private final Cursor mCursor;

		public PhotoIterator(Cursor cursor) {
			mCursor = cursor;
		}

		@Override
		public boolean moveToNext() {
			return mCursor.moveToNext();
		}

		@Override
		public boolean moveToPosition(int index) {
			return mCursor.moveToPosition(index);
		}

		/**
		 * Parses the current row. Any failure, including a cursor positioned outside its rows, is
		 * logged and gives null instead of an exception.
		 */
		@Override
		public Photo value() {
			Photo result;

			try {
				result = getPhotoFromCursor(mCursor);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				result = null;
			}

			return result;
		}

		@Override
		public void close() {
			mCursor.close();
		}

		@Override
		public int getCount() {
			return mCursor.getCount();
		}

		/**
		 * The result of moveToPosition is ignored, so an out-of-range position leads to value()
		 * failing and returning null.
		 */
		@Override
		public Photo getAt(int position) {
			mCursor.moveToPosition(position);
			
			return value();
		}
	}

	@Override
	public Iterator<Photo> getPhotoIterator(long photosetId) {
		Iterator<Photo> result = null;

		try {
			Cursor photoCursor = getPhotoListCursor(photosetId);
			result = new PhotoIterator(photoCursor);
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getPhotoIterator] SQL exception: " + e.getMessage());
		}

		return result;
	}

	@Override
	public Iterator<Photo> getPhotoIterator(List<Long> photoIds) {
		Iterator<Photo> result = null;

		try {
			Cursor photoCursor = getPhotoListCursor(photoIds);
			result = new PhotoIterator(photoCursor);
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getPhotoIterator] SQL exception: " + e.getMessage());
		}
		
		return result;
	}

	@Override
	public Integer getGroupChildItemCount(long groupId) {
		Integer result = null;

		Cursor cursor = null;
		try {
			cursor = database.query("group_element",
					new String[] { "photo_count", "immediate_children_count", "object_type" }, "id=?",
					new String[] { Long.toString(groupId) }, null, null, null);

			if (null != cursor && cursor.moveToNext()) {
				int columnIndex;

				columnIndex = cursor.getColumnIndexOrThrow("object_type");
				String objectType = cursor.getString(columnIndex);

				if (null != objectType)
					if (objectType.equals(Group.NAME)) {
						columnIndex = cursor.getColumnIndexOrThrow("immediate_children_count");
						result = cursor.getInt(columnIndex);
					} else if (objectType.equals(PhotoSet.NAME)) {
						columnIndex = cursor.getColumnIndexOrThrow("photo_count");
						result = cursor.getInt(columnIndex);
					}
			}
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getGroupChildItemCount] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getGroupChildItemCount] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;
	}

	@Override
	public Iterator<Photo> getGroupInternalPhotoList(long groupId) {
		String dbCommand = String.format(
				"SELECT %s.* FROM %s, %s, %s WHERE %s.%s == %s.%s AND %s.%s == %s.%s AND  %s.%s = %d",
				DatabaseHelper.PHOTO_TABLE_NAME, DatabaseHelper.PHOTO_TABLE_NAME, DatabaseHelper.PHOTO_TO_PHOTOSET_TABLE_NAME,
				DatabaseHelper.GROUP_ELEMENT_TABLE_NAME, DatabaseHelper.PHOTO_TABLE_NAME, DatabaseHelper.PHOTO_TABLE_COLUMN_ID,
				DatabaseHelper.PHOTO_TO_PHOTOSET_TABLE_NAME, DatabaseHelper.PHOTO_TO_PHOTOSET_TABLE_COLUMN_PHOTO_ID,
				DatabaseHelper.PHOTO_TO_PHOTOSET_TABLE_NAME, DatabaseHelper.PHOTO_TO_PHOTOSET_TABLE_COLUMN_PHOTOSET_ID,
				DatabaseHelper.GROUP_ELEMENT_TABLE_NAME, DatabaseHelper.GROUP_ELEMENT_TABLE_COLUMN_ID,
				DatabaseHelper.GROUP_ELEMENT_TABLE_NAME, DatabaseHelper.GROUP_ELEMENT_TABLE_COLUMN_PARENT_GROUP_ID, groupId);

		Cursor cursor = database.rawQuery(dbCommand, null);

		return new PhotoIterator(cursor);
	}

	@Override
	public long getParentGroupId(long groupId) {
		long result = 0;
		Cursor cursor = null;

		try {
			cursor = database.query("group_element", new String[] { "parent_group_id" }, "id=?",
					new String[] { Long.toString(groupId) }, null, null, null);

			if (null != cursor && cursor.moveToNext()) {
				int columnIndex;

				columnIndex = cursor.getColumnIndexOrThrow("parent_group_id");
				result = cursor.getLong(columnIndex);
			}
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getGroupChildItemCount] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getGroupChildItemCount] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;
	}

	@Override
	public long getDefaultUploadGalleryId(String username) {
		long result = ConstantValues.INVALID_ID;
		Cursor cursor = null;

		try {
			cursor = database.query("config", new String[] { "upload_gallery_id" }, "username=?",
					new String[] { username }, null, null, null);

			if (null != cursor && 1 == cursor.getCount()) {
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndexOrThrow("upload_gallery_id");
				result = cursor.getLong(columnIndex);
			}
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getDefaultUploadGalleryId] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getDefaultUploadGalleryId] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;
	}

	@Override
	public boolean storeDefaultUploadGalleryId(String username, long galleryId) {
		try {
			ContentValues values = new ContentValues();

			values.put("upload_gallery_id", galleryId);
			values.put("username", username);

			return -1L != database.update("config", values, "username=?", new String[] { username });
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.storeDefaultUploadGalleryId] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.storeDefaultUploadGalleryId] Generic exception: " + e.getMessage());
		}

		return false;
	}

	@Override
	public String getDefaultUploadGalleryTitle(String username) {
		String result = null;
		Cursor cursor = null;

		try {
			cursor = database.query("config", new String[] { "upload_gallery_title" },
					"username=?", new String[] { username }, null, null, null);

			if (null != cursor && 1 == cursor.getCount()) {
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndexOrThrow("upload_gallery_title");
				result = cursor.getString(columnIndex);
			}
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getDefaultUploadGalleryTitle] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getDefaultUploadGalleryTitle] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;
	}

	@Override
	public boolean storeDefaultUploadGalleryTitle(String username, String galleryTitle) {
		try {
			ContentValues values = new ContentValues();

			values.put("upload_gallery_title", galleryTitle);
			values.put("username", username);

			return -1L != database.update("config", values, "username=?", new String[] { username });
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.storeDefaultUploadGalleryTitle] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.storeDefaultUploadGalleryTitle] Generic exception: " + e.getMessage());
		}

		return false;
	}
	
	@Override
	public String getDefaultUploadGalleryPhotoUploadUrl(String username) {
		String result = null;
		Cursor cursor = null;

		try {
			cursor = database.query("config", new String[] { "upload_photo_url" },
					"username=?", new String[] { username }, null, null, null);

			if (null != cursor && 1 == cursor.getCount()) {
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndexOrThrow("upload_photo_url");
				result = cursor.getString(columnIndex);
			}
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getDefaultUploadGalleryPhotoUploadUrl] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getDefaultUploadGalleryPhotoUploadUrl] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;
	}

	
	@Override
	public String getDefaultUploadGalleryVideoUploadUrl(String username) {
		String result = null;
		Cursor cursor = null;

		try {
			cursor = database.query("config", new String[] { "upload_video_url" },
					"username=?", new String[] { username }, null, null, null);

			if (null != cursor && 1 == cursor.getCount()) {
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndexOrThrow("upload_video_url");
				result = cursor.getString(columnIndex);
			}
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getDefaultUploadGalleryVideoUploadUrl] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getDefaultUploadGalleryVideoUploadUrl] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;
	}
	
	@Override
	public boolean storeDefaultUploadGalleryPhotoUploadUrl(String username, String photoUploadUrl) {
		try {
			ContentValues values = new ContentValues();

			values.put("upload_photo_url", photoUploadUrl);
			values.put("username", username);

			return -1L != database.update("config", values, "username=?", new String[] { username });
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.storeDefaultUploadGalleryPhotoUploadUrl] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.storeDefaultUploadGalleryPhotoUploadUrl] Generic exception: " + e.getMessage());
		}

		return false;
	}

	
	
	@Override
	public boolean storeDefaultUploadGalleryVideoUploadUrl(String username, String videoUploadUrl) {
		try {
			ContentValues values = new ContentValues();

			values.put("upload_video_url", videoUploadUrl);
			values.put("username", username);

			return -1L != database.update("config", values, "username=?", new String[] { username });
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.storeDefaultUploadGalleryVideoUploadUrl] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.storeDefaultUploadGalleryVideoUploadUrl] Generic exception: " + e.getMessage());
		}

		return false;
	}
	
	@Override
	public boolean storeUser(UserWithOptions user) {
		try {
			ContentValues values = new ContentValues();
			String loginName = user.getLoginName();

			values.put("username", loginName);
			values.put("user", DBUtils.serializeObject(user));

			if (0 == database.update("user", values, "username=?", new String[] { loginName }))
				return 0L < database.insert("user", null, values);
			else
				return true;
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.storeUser] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.storeUser] Generic exception: " + e.getMessage());
		}

		return false;
	}

	@Override
	public UserWithOptions getUser(String username) {
		UserWithOptions result = null;
		Cursor cursor = null;

		try {
			cursor = database.query("user", new String[] { "user" }, "username=? COLLATE NOCASE",
					new String[] { username }, null, null, null);

			if (null != cursor && 1 == cursor.getCount()) {
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndexOrThrow("user");
				result = DBUtils.deserializeObject(cursor.getBlob(columnIndex));
			}
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getUser] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getUser] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;
	}

	@Override
	public List<UserWithOptions> getUserList() {
		List<UserWithOptions> result = new ArrayList<UserWithOptions>();
		Cursor cursor = null;

		try {
			cursor = database.query("user", new String[] { "user" }, null, null, null, null, null);

			while (null != cursor && cursor.moveToNext()) {
				int columnIndex = cursor.getColumnIndexOrThrow("user");
				UserWithOptions user = DBUtils.deserializeObject(cursor.getBlob(columnIndex));
				result.add(user);
			}
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getUserList] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getUserList] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;
	}

	@Override
	public int getUsersCount() {
		int result = 0;
		Cursor cursor = null;

		try {
			cursor = database.rawQuery("SELECT COUNT(*) FROM user", null);

			if (null != cursor && cursor.moveToNext()) {
				result = cursor.getInt(0);
			}
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getUsersCount] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getUsersCount] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;
	}

	@Override
	public boolean hasUser(String username) {
		boolean result = false;

		Cursor cursor = null;
		try {
			cursor = database.query("user", new String[] { "username" }, "username=?", new String[] { username }, null,
					null, null);

			if (null != cursor && 1 == cursor.getCount()) {
				result = true;
			}
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.hasUser] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.hasUser] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;
	}

	@Override
	public boolean deleteUser(String username) {
		try {
			return 0 < database.delete("user", "username=?", new String[] { username });
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.deleteUser] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.deleteUser] Generic exception: " + e.getMessage());
		}

		return false;
	}

	@Override
	public List<String> getUsernameList() {
		List<String> result = new ArrayList<String>();

		Cursor cursor = null;

		try {
			cursor = database.query("user", new String[] { "username" }, null, null, null, null, null);

			while (null != cursor && cursor.moveToNext()) {
				int columnIndex = cursor.getColumnIndexOrThrow("username");
				String username = cursor.getString(columnIndex);
				result.add(username);
			}
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getUsernameList] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getUsernameList] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;
	}

	@Override
	public long storeToMoments(String username, long groupId) {
		Cursor cursor = null;
		try {
			long momentId = 0;
			cursor = database.query("moments", new String[] { "id" }, "username=? AND group_id=?", new String[] {
					username, Long.toString(groupId) }, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				momentId = cursor.getLong(cursor.getColumnIndex("id"));
				return momentId;
			} else {
				ContentValues values = new ContentValues();
				values.put("username", username);
				values.put("date_added", new java.util.Date().getTime());
				values.put("group_id", groupId);

				momentId = database.insert("moments", null, values);

				return momentId;
			}

		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.storeToMoments] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.storeToMoments] Generic exception: " + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return 0;

	}

	@Override
	public boolean deleteMoment(long momentId) {
		try {
			return 0 < database.delete("moments", "id=?", new String[] { Long.toString(momentId) });
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.deleteMoment] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.deleteMoment] Generic exception: " + e.getMessage());
		}

		return false;
	}

	@Override
	public List<Moment> getMoments(MomentsSortOrder sortBy, String filterUsername) {
		List<Moment> result = new ArrayList<Moment>();
		Cursor cursor = null;

		try {
			String sortOrder;
			String orderBy = "";

			switch (sortBy) {
				case NEWEST_FIRST:
					orderBy = " DESC";
					break;
				case OLDEST_FIRST:
					orderBy = " ASC";
					break;
				default:
					break;
			}

			sortOrder = "username ASC, date_added" + orderBy;

			cursor = database.query("moments", null, null != filterUsername ? "username=? COLLATE NOCASE" : null,
					null != filterUsername ? new String[] { filterUsername } : null, null, null, sortOrder);

			while (null != cursor && cursor.moveToNext()) {
				Moment moment = new Moment();

				moment.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("username")));
				moment.setDateAdded(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("date_added"))));
				moment.setGroupId(cursor.getLong(cursor.getColumnIndexOrThrow("group_id")));
				moment.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));

				result.add(moment);
			}
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getMoments] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getMoments] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;
	}

	@Override
	public List<Long> getUserMoments(String username) {
		List<Long> result = new ArrayList<Long>();
		Cursor cursor = null;

		try {
			cursor = database.query("moments", new String[] { "id" }, "username=?", new String[] { username }, null,
					null, null);

			while (null != cursor && cursor.moveToNext()) {
				result.add(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
			}
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getUserMoments] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getUserMoments] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;
	}

	@Override
	public long getMomentForGroup(long groupId) {
		long result = ConstantValues.INVALID_ID;
		Cursor cursor = null;

		try {
			cursor = database.query("moments", new String[] { "id" }, "group_id=?",
					new String[] { Long.toString(groupId) }, null, null, null);

			if (null != cursor && cursor.moveToNext()) {
				result = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
			}
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getMomentForGroup] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getMomentForGroup] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;
	}

	@Override
	public int getUserMomentsCount(String username) {
		int result = 0;
		Cursor cursor = null;

		try {
			String dbCommand = String.format("SELECT COUNT(*) FROM %s WHERE %s=?", DatabaseHelper.MOMENT_TABLE_NAME,
					DatabaseHelper.MOMENT_TABLE_COLUMN_USERNAME);

			cursor = database.rawQuery(dbCommand, new String[] { username });

			if (null != cursor && cursor.moveToNext())
				result = cursor.getInt(0);
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getUserMomentsCount] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getUserMomentsCount] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;
	}

	@Override
	public String getUsernameForMoment(long id) {
		String result = null;
		Cursor cursor = null;

		try {
			cursor = database.query("moments", new String[] { "username" }, "id=?",
					new String[] { Long.toString(id) }, null, null, null);

			if (null != cursor && cursor.moveToNext())
				result = cursor.getString(cursor.getColumnIndexOrThrow("username"));
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getUsernameForMoment] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getUsernameForMoment] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;
	}

	@Override
	public boolean hasSignIn(long id, int changeNumber) {
		boolean result = false;
		Cursor cursor = null;

		try {
			cursor = database.query("sign_in", new String[] { "id" }, "id=? AND change_number=?", new String[] {
					Long.toString(id), Integer.toString(changeNumber) }, null, null, null);

			if (cursor != null && cursor.getCount() == 1)
				result = true;
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.hasSignIn] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.hasSignIn] Generic exception: " + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return result;
	}

	@Override
	public boolean storeSignIn(long groupId, SignIn signIn) {
		try {
			ContentValues values = new ContentValues();

			values.put("group_id", groupId);
			values.put("change_number", signIn.getChangeNumber());
			values.put("id", signIn.getId());

			if (0 >= database.update("sign_in", values, "id=?", new String[] { Long.toString(signIn.getId()) }))
				return 0 < database.insert("sign_in", null, values);
			return true;
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.storeSignIn] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.storeSignIn] Generic exception: " + e.getMessage());
		}

		return false;
	}

	@Override
	public Photo getPhoto(long id) {
		Photo result = null;
		Cursor cursor = null;

		try {
			cursor = database.query("photo", null, "id=?", new String[] { Long.toString(id) }, null, null, null);

			if (null != cursor && 1 == cursor.getCount()) {
				cursor.moveToFirst();
				result = getPhotoFromCursor(cursor);
			}
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getPhoto] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getPhoto] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;

	}

	@Override
	public Date getGroupDateAdded(long groupId) {
		Date result = null;
		Cursor cursor = null;

		try {
			cursor = database.query("group_element", new String[] { "created_on" }, "id=?", new String[] { Long
					.toString(groupId) }, null, null, null);

			if (null != cursor && 1 == cursor.getCount()) {
				cursor.moveToFirst();
				long date = cursor.getLong(cursor.getColumnIndexOrThrow("created_on"));
				result = new Date(date);
			}
		} catch (SQLException e) {
			Log.e(TAG, "[DataProvider.getGroupDateAdded] SQL exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "[DataProvider.getGroupDateAdded] Generic exception: " + e.getMessage());
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;
	}
}
