/*
 * Defines the app's local SQLite schema and builds or upgrades it through SQLiteOpenHelper, plus a
 * migration that rewrites stored user records in a newer form. Table and column names are public
 * constants, and each table's create statement is concatenated from them, so changing a constant
 * changes both the schema and the queries built from it. onCreate and onUpgrade each run in a
 * transaction and use onCreateInternal and onDropInternal. An upgrade either applies its ALTER
 * steps or drops and recreates all nine tables. recreateUsers reads every serialized user,
 * rebuilds the user table, converts each record to UserWithOptions and writes it back through
 * storeUsers, which updates by login name or inserts.
 */
package com.draroza.zenfolio.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.draroza.zenfolio.model.dto.User;
import com.draroza.zenfolio.model.dto.UserWithOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Subclasses can override onCreateInternal and onDropInternal, since both are protected and are
 * the only paths onCreate and onUpgrade use to build or clear the schema.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
    /**
     * Built from the runtime class, so a subclass logs under its own name rather than
     * DatabaseHelper.
     */
    private final String TAG = getClass().getName();
    
    /**
     * Matches SQLite's default cap on host parameters in one statement; a statement binding more ?
     * placeholders than this fails on builds using that default, so longer value lists have to be
     * split into batches of at most this many.
     */
    public static final int SQLITE_MAX_VARIABLE_NUMBER = 999;

    /**
     * Passed to SQLiteOpenHelper by the two-argument constructor. onUpgrade only has steps for 109
     * and 110, so raising this to 111 without adding a step sends every upgrade from 110 to a full
     * drop and rebuild, which discards all stored rows.
     */
    public static final int DATABASE_VERSION = 110;
    
    public static final String USER_TABLE_NAME = "user";
    public static final String USER_TABLE_COLUMN_USERNAME = "username";
    public static final String USER_TABLE_COLUMN_USER = "user";    
    /**
     * username is the primary key with NOCASE collation, so login names that differ only in letter
     * case map to one row; the user column holds the whole user object as a serialized blob, which
     * getOldUsers reads and storeUsers writes.
     */
    protected static final String USER_TABLE_CREATE = "create table " 
            + USER_TABLE_NAME 
            + " (" 
            + USER_TABLE_COLUMN_USERNAME + " TEXT COLLATE NOCASE, " 
            + USER_TABLE_COLUMN_USER + " BLOB "
            + " " + ", PRIMARY KEY (" + USER_TABLE_COLUMN_USERNAME + ")"
            + ");";

    /**
     * These access-descriptor columns are appended to both the group_element and the photo create
     * statements, so the two tables share the same names and declared types for them.
     */
    public static final String TABLE_COLUMN_ACCESS_DESCRIPTOR_REALM_ID = "ac_realm_id";
    public static final String TABLE_COLUMN_ACCESS_DESCRIPTOR_TYPE = "ac_type";
    public static final String TABLE_COLUMN_ACCESS_DESCRIPTOR_MASK = "ac_mask";
    public static final String TABLE_COLUMN_ACCESS_DESCRIPTOR_VIEWERS = "ac_viewers";
    public static final String TABLE_COLUMN_ACCESS_DESCRIPTOR_IS_DERIVED = "ac_is_derived";
    public static final String TABLE_COLUMN_ACCESS_DESCRIPTOR_PASSWORD_HINT = "ac_password_hint";
    public static final String TABLE_COLUMN_ACCESS_DESCRIPTOR_SRC_PASSWORD_HINT = "ac_src_password_hint";
    public static final String TABLE_COLUMN_ACCESS_DESCRIPTOR_EXPIRES_ON = "expires_on";
    
    public static final String GROUP_ELEMENT_TABLE_NAME = "group_element";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_ID = "id";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_TITLE = "title";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_GROUP_INDEX = "group_index";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_OBJECT_TYPE = "object_type";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_SIGNIN = "sign_in";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_OWNER = "owner";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_PARENT_GROUP_ID = "parent_group_id";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_LAST_SYNCED = "last_synced";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_LAST_UPDATED = "last_updated";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_TO_GO_LAST_SYNCED = "to_go_last_synced";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_IS_TO_GO = "is_to_go";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_CREATED_ON = "created_on";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_MODIFIED_ON = "modified_on";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_PAGE_URL = "page_url";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_TITLE_PHOTO = "title_photo";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_MAILBOX_ID = "mailbox_id";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_TEXT_CN = "text_cn";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_PHOTO_LIST_CN = "photo_list_cn";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_CAPTION = "caption";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_PHOTO_COUNT = "photo_count";    
    public static final String GROUP_ELEMENT_TABLE_COLUMN_PARENT_GROUPS = "parent_groups";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_ELEMENTS = "elements";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_IMMEDIATE_CHILDREN_COUNT = "immediate_children_count";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_COLLECTION_COUNT = "collection_count";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_SUB_GROUP_COUNT = "sub_group_count";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_GALLERY_COUNT = "gallery_count";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_PHOTOSET_TYPE = "photoset_type";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_FEATURED_INDEX = "featured_index";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_VIEWS = "views";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_UPLOAD_URL = "upload_url";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_VIDEO_UPLOAD_URL = "video_upload_url";  
    public static final String GROUP_ELEMENT_TABLE_COLUMN_KEYWORDS = "keywords";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_CATEGORIES = "categories";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_IS_RANDOM_TITLE_PHOTO = "is_random_title_photo";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_PRICING_KEY = "pricing_key";    
    public static final String GROUP_ELEMENT_TABLE_COLUMN_USERNAME = "username";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_PHOTO_BYTES = "photo_bytes";    
    		
    /**
     * id is declared INTEGER and is the only primary key column, which in SQLite makes it an alias
     * for the rowid: each id appears once, and an insert that leaves it out gets a generated
     * value. BOOLEAN and TIMESTAMP are not native SQLite types; columns declared with them get
     * numeric affinity and hold whatever value is bound. pricing_key is also added to older
     * databases by the version 109 upgrade step.
     */
    protected static final String GROUP_TABLE_CREATE = "create table " 
            + GROUP_ELEMENT_TABLE_NAME 
            + " (" 
            + GROUP_ELEMENT_TABLE_COLUMN_ID + " INTEGER, " 
            + GROUP_ELEMENT_TABLE_COLUMN_TITLE + " TEXT, " 
            + GROUP_ELEMENT_TABLE_COLUMN_GROUP_INDEX + " INTEGER," 
            + GROUP_ELEMENT_TABLE_COLUMN_OBJECT_TYPE + " TEXT," 
            + GROUP_ELEMENT_TABLE_COLUMN_SIGNIN + " BLOB," 
            + GROUP_ELEMENT_TABLE_COLUMN_OWNER + " TEXT COLLATE NOCASE," 
            + GROUP_ELEMENT_TABLE_COLUMN_PARENT_GROUP_ID + " INTEGER," 
            + GROUP_ELEMENT_TABLE_COLUMN_LAST_SYNCED + " TIMESTAMP," 
            + GROUP_ELEMENT_TABLE_COLUMN_TO_GO_LAST_SYNCED + " TIMESTAMP," 
            + GROUP_ELEMENT_TABLE_COLUMN_IS_TO_GO + " BOOLEAN," 
            + GROUP_ELEMENT_TABLE_COLUMN_LAST_UPDATED + " TIMESTAMP," 
            + GROUP_ELEMENT_TABLE_COLUMN_CREATED_ON + " TIMESTAMP," 
            + GROUP_ELEMENT_TABLE_COLUMN_MODIFIED_ON + " TIMESTAMP," 
            + GROUP_ELEMENT_TABLE_COLUMN_PAGE_URL + " TEXT," 
            + GROUP_ELEMENT_TABLE_COLUMN_TITLE_PHOTO + " INTEGER," 
            + GROUP_ELEMENT_TABLE_COLUMN_MAILBOX_ID + " INTEGER," 
            + GROUP_ELEMENT_TABLE_COLUMN_TEXT_CN + " INTEGER," 
            + GROUP_ELEMENT_TABLE_COLUMN_PHOTO_LIST_CN + " INTEGER," 
            + GROUP_ELEMENT_TABLE_COLUMN_CAPTION + " TEXT,"
            + GROUP_ELEMENT_TABLE_COLUMN_PHOTO_COUNT + " INTEGER,"
            + GROUP_ELEMENT_TABLE_COLUMN_PARENT_GROUPS + " TEXT,"
            + GROUP_ELEMENT_TABLE_COLUMN_ELEMENTS + " BLOB,"
            + GROUP_ELEMENT_TABLE_COLUMN_IMMEDIATE_CHILDREN_COUNT + " INTEGER,"
            + GROUP_ELEMENT_TABLE_COLUMN_COLLECTION_COUNT + " INTEGER,"
            + GROUP_ELEMENT_TABLE_COLUMN_SUB_GROUP_COUNT + " INTEGER,"
            + GROUP_ELEMENT_TABLE_COLUMN_GALLERY_COUNT + " INTEGER,"
            + GROUP_ELEMENT_TABLE_COLUMN_PHOTOSET_TYPE + " INTEGER,"
            + GROUP_ELEMENT_TABLE_COLUMN_FEATURED_INDEX + " INTEGER,"
            + GROUP_ELEMENT_TABLE_COLUMN_VIEWS + " INTEGER,"
            + GROUP_ELEMENT_TABLE_COLUMN_UPLOAD_URL + " TEXT,"
            + GROUP_ELEMENT_TABLE_COLUMN_VIDEO_UPLOAD_URL + " TEXT,"
            + GROUP_ELEMENT_TABLE_COLUMN_KEYWORDS + " TEXT,"
            + GROUP_ELEMENT_TABLE_COLUMN_CATEGORIES + " INTEGER,"
            + GROUP_ELEMENT_TABLE_COLUMN_IS_RANDOM_TITLE_PHOTO + " BOOLEAN,"
            + GROUP_ELEMENT_TABLE_COLUMN_PHOTO_BYTES + " INTEGER,"
            + GROUP_ELEMENT_TABLE_COLUMN_USERNAME + " TEXT, "
            + GROUP_ELEMENT_TABLE_COLUMN_PRICING_KEY + " INTEGER,"
            + TABLE_COLUMN_ACCESS_DESCRIPTOR_REALM_ID + " INTEGER,"
            + TABLE_COLUMN_ACCESS_DESCRIPTOR_TYPE + " TEXT,"
            + TABLE_COLUMN_ACCESS_DESCRIPTOR_MASK + " TEXT,"
            + TABLE_COLUMN_ACCESS_DESCRIPTOR_VIEWERS + " TEXT,"
            + TABLE_COLUMN_ACCESS_DESCRIPTOR_IS_DERIVED + " BOOLEAN,"
            + TABLE_COLUMN_ACCESS_DESCRIPTOR_PASSWORD_HINT + " TEXT,"
            + TABLE_COLUMN_ACCESS_DESCRIPTOR_SRC_PASSWORD_HINT + " TEXT,"
            + TABLE_COLUMN_ACCESS_DESCRIPTOR_EXPIRES_ON + " TIMESTAMP,"
            + " PRIMARY KEY (" + GROUP_ELEMENT_TABLE_COLUMN_ID + ")"
            + ");";
    
    public static final String PHOTO_TABLE_NAME = "photo";
    public static final String PHOTO_TABLE_COLUMN_ID = "id";
    public static final String PHOTO_TABLE_COLUMN_WIDTH = "width";
    public static final String PHOTO_TABLE_COLUMN_HEIGHT = "height";
    public static final String PHOTO_TABLE_COLUMN_SEQUENCE = "sequence";
    public static final String PHOTO_TABLE_COLUMN_OWNER = "owner";
    public static final String PHOTO_TABLE_COLUMN_TITLE = "title";
    public static final String PHOTO_TABLE_COLUMN_MIME_TYPE = "mime_type";
    public static final String PHOTO_TABLE_COLUMN_VIEWS = "views";
    public static final String PHOTO_TABLE_COLUMN_SIZE = "size";
    public static final String PHOTO_TABLE_COLUMN_GALLERY = "gallery";
    public static final String PHOTO_TABLE_COLUMN_ORIGINAL_URL = "original_url";
    public static final String PHOTO_TABLE_COLUMN_URL_CORE = "url_core";
    public static final String PHOTO_TABLE_COLUMN_URL_HOST = "url_host";
    public static final String PHOTO_TABLE_COLUMN_URL_TOKEN = "url_token";
    public static final String PHOTO_TABLE_COLUMN_PAGE_URL = "page_url";
    public static final String PHOTO_TABLE_COLUMN_MAILBOX_ID = "mailbox_id";
    public static final String PHOTO_TABLE_COLUMN_TEXT_CN = "text_cn";
    public static final String PHOTO_TABLE_COLUMN_FLAGS = "flags";
    public static final String PHOTO_TABLE_COLUMN_IS_VIDEO = "is_video";
    public static final String PHOTO_TABLE_COLUMN_DURATION = "duration";
    public static final String PHOTO_TABLE_COLUMN_CAPTION = "caption";
    public static final String PHOTO_TABLE_COLUMN_FILENAME = "fileName";    
    public static final String PHOTO_TABLE_COLUMN_UPLOADED_ON = "uploaded_on";    
    public static final String PHOTO_TABLE_COLUMN_TAKEN_ON = "taken_on";    
    public static final String PHOTO_TABLE_COLUMN_KEYWORDS = "keywords";
    public static final String PHOTO_TABLE_COLUMN_CATEGORIES = "categories";
    public static final String PHOTO_TABLE_COLUMN_COPYRIGHT = "copyright";
    public static final String PHOTO_TABLE_COLUMN_ROTATION = "rotation";
    public static final String PHOTO_TABLE_COLUMN_EXIF_TAGS = "exif_tags";
    public static final String PHOTO_TABLE_COLUMN_SHORT_EXIF = "short_exif";
    public static final String PHOTO_TABLE_COLUMN_VIDEO_URL = "video_url";
    public static final String PHOTO_TABLE_COLUMN_INFORMATION_LEVEL = "information_level";
    public static final String PHOTO_TABLE_COLUMN_PRICING_KEY = "pricing_key";
    public static final String PHOTO_TABLE_COLUMN_BACKGROUND_ID = "background_id";
    
    /**
     * Keyed the same way as group_element. background_id and pricing_key are also added by the 110
     * and 109 upgrade steps, and ALTER TABLE appends them after the existing columns, so a fresh
     * database and an upgraded one can list columns in different orders; read them by name, not by
     * position.
     */
    protected static final String PHOTO_TABLE_CREATE = "create table " 
            + PHOTO_TABLE_NAME + " (" 
            + PHOTO_TABLE_COLUMN_ID + " INTEGER, " 
            + PHOTO_TABLE_COLUMN_BACKGROUND_ID + " INTEGER, " 
            + PHOTO_TABLE_COLUMN_WIDTH + " INTEGER, " 
            + PHOTO_TABLE_COLUMN_HEIGHT + " INTEGER, " 
            + PHOTO_TABLE_COLUMN_SEQUENCE + " TEXT, "
            + PHOTO_TABLE_COLUMN_OWNER + " TEXT COLLATE NOCASE, "
            + PHOTO_TABLE_COLUMN_TITLE + " TEXT, "
            + PHOTO_TABLE_COLUMN_MIME_TYPE + " TEXT, "
            + PHOTO_TABLE_COLUMN_VIEWS + " INTEGER, "
            + PHOTO_TABLE_COLUMN_SIZE + " INTEGER, "
            + PHOTO_TABLE_COLUMN_GALLERY + " INTEGER, "
            + PHOTO_TABLE_COLUMN_ORIGINAL_URL + " TEXT, "
            + PHOTO_TABLE_COLUMN_URL_CORE + " TEXT, "
            + PHOTO_TABLE_COLUMN_URL_HOST + " TEXT, "
            + PHOTO_TABLE_COLUMN_URL_TOKEN + " TEXT, "
            + PHOTO_TABLE_COLUMN_PAGE_URL + " TEXT, "
            + PHOTO_TABLE_COLUMN_MAILBOX_ID + " TEXT, "
            + PHOTO_TABLE_COLUMN_TEXT_CN + " INTEGER, "
            + PHOTO_TABLE_COLUMN_FLAGS + " TEXT, "
            + PHOTO_TABLE_COLUMN_IS_VIDEO + " INTEGER, "
            + PHOTO_TABLE_COLUMN_DURATION + " INTEGER, "
            + PHOTO_TABLE_COLUMN_CAPTION + " TEXT, "
            + PHOTO_TABLE_COLUMN_FILENAME + " TEXT, "
            + PHOTO_TABLE_COLUMN_UPLOADED_ON + " TIMESTAMP, "
            + PHOTO_TABLE_COLUMN_TAKEN_ON + " TIMESTAMP, "
            + PHOTO_TABLE_COLUMN_KEYWORDS + " TEXT, "
            + PHOTO_TABLE_COLUMN_CATEGORIES + " TEXT, "
            + PHOTO_TABLE_COLUMN_COPYRIGHT + " TEXT, "
            + PHOTO_TABLE_COLUMN_ROTATION + " INTEGER, "
            + PHOTO_TABLE_COLUMN_EXIF_TAGS + " BLOB, "
            + PHOTO_TABLE_COLUMN_SHORT_EXIF + " INTEGER, "
            + PHOTO_TABLE_COLUMN_VIDEO_URL + " TEXT, "
            + PHOTO_TABLE_COLUMN_INFORMATION_LEVEL + " INTEGER, "        
            + PHOTO_TABLE_COLUMN_PRICING_KEY + " INTEGER,"
            + TABLE_COLUMN_ACCESS_DESCRIPTOR_REALM_ID + " INTEGER,"
            + TABLE_COLUMN_ACCESS_DESCRIPTOR_TYPE + " TEXT,"
            + TABLE_COLUMN_ACCESS_DESCRIPTOR_MASK + " TEXT,"
            + TABLE_COLUMN_ACCESS_DESCRIPTOR_VIEWERS + " TEXT,"
            + TABLE_COLUMN_ACCESS_DESCRIPTOR_IS_DERIVED + " BOOLEAN,"
            + TABLE_COLUMN_ACCESS_DESCRIPTOR_PASSWORD_HINT + " TEXT,"
            + TABLE_COLUMN_ACCESS_DESCRIPTOR_SRC_PASSWORD_HINT + " TEXT,"
            + TABLE_COLUMN_ACCESS_DESCRIPTOR_EXPIRES_ON + " TIMESTAMP,"
            + " PRIMARY KEY (" + PHOTO_TABLE_COLUMN_ID + ")"
        + ");";
    
    public static final String UPLOAD_TABLE_NAME = "upload";
    public static final String UPLOAD_TABLE_COLUMN_UPLOAD_URL = "upload_url";
    public static final String UPLOAD_TABLE_COLUMN_TYPE = "type";
    public static final String UPLOAD_TABLE_COLUMN_FILE_PATH = "file_path";
    public static final String UPLOAD_TABLE_COLUMN_UPLOAD_GALLERY_NAME = "upload_gallery_name";
    public static final String UPLOAD_TABLE_COLUMN_NAME = "name";
    public static final String UPLOAD_TABLE_COLUMN_STATUS = "status";
    public static final String UPLOAD_TABLE_COLUMN_GROUP_ID = "group_id";
    public static final String UPLOAD_TABLE_COLUMN_FILE_ID = "id";
    public static final String UPLOAD_TABLE_COLUMN_THUMBNAIL_FILE_PATH = "thumbnail_file_path";
    public static final String UPLOAD_TABLE_COLUMN_THUMBNAIL_FILE_ID = "thumbnail_id";
    public static final String UPLOAD_TABLE_COLUMN_SIZE = "size";
    public static final String UPLOAD_TABLE_COLUMN_DATE_CREATED = "date_created";    
    public static final String UPLOAD_TABLE_COLUMN_DURATION = "duration";
    public static final String UPLOAD_TABLE_COLUMN_USERNAME = "username";
    
    /**
     * No primary key or unique constraint is declared, so rows are told apart only by SQLite's
     * implicit rowid and identical rows can be inserted more than once. The id column here is a
     * plain value, not a key. date_created is declared INTEGER, unlike the TIMESTAMP date columns
     * of the other tables.
     */
    protected static final String UPLOAD_TABLE_CREATE = "create table " 
            + UPLOAD_TABLE_NAME + " (" 
            + UPLOAD_TABLE_COLUMN_TYPE + " TEXT, " 
            + UPLOAD_TABLE_COLUMN_FILE_PATH + " TEXT, " 
            + UPLOAD_TABLE_COLUMN_GROUP_ID + " INTEGER, "
            + UPLOAD_TABLE_COLUMN_UPLOAD_URL + " TEXT, "
            + UPLOAD_TABLE_COLUMN_UPLOAD_GALLERY_NAME + " TEXT, "
            + UPLOAD_TABLE_COLUMN_STATUS + " TEXT, "
            + UPLOAD_TABLE_COLUMN_NAME + " TEXT, "
            + UPLOAD_TABLE_COLUMN_THUMBNAIL_FILE_PATH + " TEXT, "
            + UPLOAD_TABLE_COLUMN_FILE_ID + " INTEGER, "
            + UPLOAD_TABLE_COLUMN_THUMBNAIL_FILE_ID + " INTEGER, "
            + UPLOAD_TABLE_COLUMN_DATE_CREATED + " INTEGER, "
            + UPLOAD_TABLE_COLUMN_SIZE + " INTEGER, "
            + UPLOAD_TABLE_COLUMN_DURATION + " INTEGER, "
            + UPLOAD_TABLE_COLUMN_USERNAME + " TEXT COLLATE NOCASE" 
            + ");";
    
    public static final String QUICK_BLOG_POST_TABLE_NAME = "quick_blog_post";
    public static final String QUICK_BLOG_POST_TABLE_COLUMN_PHOTO_ID = "photo_id";    
    public static final String QUICK_BLOG_POST_TABLE_COLUMN_TITLE = "quick_blog_post_title";
    public static final String QUICK_BLOG_POST_TABLE_COLUMN_CAPTION = "quick_blog_post_caption";
    public static final String QUICK_BLOG_POST_TABLE_COLUMN_KEYWORDS = "quick_blog_post_keywords";
    
    /**
     * Keyed by photo_id, so each photo has at most one row here; only this table prefixes its
     * column names with the table name.
     */
    protected static final String QUICK_BLOG_POST_TABLE_CREATE = "create table " 
            + QUICK_BLOG_POST_TABLE_NAME + " (" 
            + QUICK_BLOG_POST_TABLE_COLUMN_PHOTO_ID + " INTEGER, " 
            + QUICK_BLOG_POST_TABLE_COLUMN_TITLE + " TEXT, " 
            + QUICK_BLOG_POST_TABLE_COLUMN_CAPTION + " TEXT, "
            + QUICK_BLOG_POST_TABLE_COLUMN_KEYWORDS + " TEXT, "
            + " PRIMARY KEY (" + QUICK_BLOG_POST_TABLE_COLUMN_PHOTO_ID + ")"
            + ");";
    
    public static final String CONFIG_TABLE_NAME = "config";
    public static final String CONFIG_TABLE_COLUMN_USERNAME = "username";
    public static final String CONFIG_TABLE_COLUMN_ROOT_GROUP_ID = "root_group_id";
    public static final String CONFIG_TABLE_COLUMN_GROUP_HIERARCHY_CN = "hierarchy_cn";
    public static final String CONFIG_TABLE_COLUMN_GROUP_SYNCHRONIZATION_RESULT = "group_synchronization_result";
    public static final String CONFIG_TABLE_COLUMN_GROUP_SYNCHRONIZATION_TIMESTAMP = "group_synchronization_timestamp";
    public static final String CONFIG_TABLE_COLUMN_APPLICATION_MODE = "application_mode";
    public static final String CONFIG_TABLE_COLUMN_UPLOAD_GALLERY_ID = "upload_gallery_id";
    public static final String CONFIG_TABLE_COLUMN_UPLOAD_GALLERY_TITLE = "upload_gallery_title";
    public static final String CONFIG_TABLE_COLUMN_UPLOAD_PHOTO_URL = "upload_photo_url";
    public static final String CONFIG_TABLE_COLUMN_UPLOAD_VIDEO_URL = "upload_video_url";
    
    /**
     * One row per username, compared case-insensitively through NOCASE in the same way as the user
     * table's key.
     */
    protected static final String CONFIG_TABLE_CREATE = "create table " 
            + CONFIG_TABLE_NAME + " (" 
            + CONFIG_TABLE_COLUMN_USERNAME + " TEXT COLLATE NOCASE, " 
            + CONFIG_TABLE_COLUMN_GROUP_HIERARCHY_CN + " INTEGER, " 
            + CONFIG_TABLE_COLUMN_ROOT_GROUP_ID + " INTEGER, " 
            + CONFIG_TABLE_COLUMN_GROUP_SYNCHRONIZATION_RESULT + " BOOLEAN, " 
            + CONFIG_TABLE_COLUMN_GROUP_SYNCHRONIZATION_TIMESTAMP + " INTEGER, " 
            + CONFIG_TABLE_COLUMN_APPLICATION_MODE + " TEXT, " 
            + CONFIG_TABLE_COLUMN_UPLOAD_GALLERY_ID + " INTEGER, " 
            + CONFIG_TABLE_COLUMN_UPLOAD_GALLERY_TITLE + " TEXT, " 
            + CONFIG_TABLE_COLUMN_UPLOAD_PHOTO_URL + " TEXT, " 
            + CONFIG_TABLE_COLUMN_UPLOAD_VIDEO_URL + " TEXT, " 
            + " PRIMARY KEY (" + CONFIG_TABLE_COLUMN_USERNAME + ")"
            + ");";

    public static final String MOMENT_TABLE_NAME = "moments";
    public static final String MOMENT_TABLE_COLUMN_ID = "id";
    public static final String MOMENT_TABLE_COLUMN_USERNAME = "username";
    public static final String MOMENT_TABLE_COLUMN_GROUP_ID = "group_id";
    public static final String MOMENT_TABLE_COLUMN_DATE_ADDED = "date_added";

    /**
     * Rows are keyed by their own id; username and group_id carry no constraint, so one user can
     * hold several rows for the same group.
     */
    private static final String MOMENT_TABLE_CREATE = "create table " 
            + MOMENT_TABLE_NAME + " (" 
            + MOMENT_TABLE_COLUMN_ID + " INTEGER, " 
            + MOMENT_TABLE_COLUMN_USERNAME + " TEXT COLLATE NOCASE, " 
            + MOMENT_TABLE_COLUMN_GROUP_ID + " INTEGER," 
            + MOMENT_TABLE_COLUMN_DATE_ADDED + " TIMESTAMP "
            + ", PRIMARY KEY (" + MOMENT_TABLE_COLUMN_ID + ")"
            + ");";
    
    public static final String PHOTO_TO_PHOTOSET_TABLE_NAME = "photo_to_photoset";
    public static final String PHOTO_TO_PHOTOSET_TABLE_COLUMN_ID = "id";
    public static final String PHOTO_TO_PHOTOSET_TABLE_COLUMN_PHOTO_ID = "photo_id";
    public static final String PHOTO_TO_PHOTOSET_TABLE_COLUMN_PHOTOSET_ID = "photoset_id";
    public static final String PHOTO_TO_PHOTOSET_TABLE_COLUMN_INDEX = "order_index";

    /**
     * UNIQUE(photo_id, photoset_id) lets a photo appear at most once in a given photoset;
     * inserting the same pair again fails with a constraint error unless the insert names a
     * conflict algorithm such as replace. order_index has no constraint, so two rows in one
     * photoset may share an index.
     */
    protected static final String PHOTO_TO_PHOTOSET_TABLE_CREATE = "create table " 
            + PHOTO_TO_PHOTOSET_TABLE_NAME + " (" 
            + PHOTO_TO_PHOTOSET_TABLE_COLUMN_ID + " INTEGER, " 
            + PHOTO_TO_PHOTOSET_TABLE_COLUMN_PHOTO_ID + " INTEGER, " 
            + PHOTO_TO_PHOTOSET_TABLE_COLUMN_PHOTOSET_ID + " INTEGER," 
            + PHOTO_TO_PHOTOSET_TABLE_COLUMN_INDEX + " INTEGER,"             
            + " PRIMARY KEY (" + PHOTO_TO_PHOTOSET_TABLE_COLUMN_ID + ")"
            + ", " 
            + "UNIQUE(" 
            + PHOTO_TO_PHOTOSET_TABLE_COLUMN_PHOTO_ID + "," 
            + PHOTO_TO_PHOTOSET_TABLE_COLUMN_PHOTOSET_ID 
            + ") "     
            + ");";        
    
    public static final String SIGNIN_TABLE_NAME = "sign_in";
    public static final String SIGNIN_TABLE_COLUMN_ID = "id";
    public static final String SIGNIN_TABLE_COLUMN_GROUP_ID = "group_id";
    public static final String SIGNIN_TABLE_COLUMN_CHANGE_NUMBER = "change_number";
    
    /**
     * Keyed by id alone; group_id and change_number are unconstrained values.
     */
    private static final String SIGNIN_TABLE_CREATE = "create table " 
            + SIGNIN_TABLE_NAME + " (" 
            + SIGNIN_TABLE_COLUMN_ID + " INTEGER, " 
            + SIGNIN_TABLE_COLUMN_GROUP_ID + " INTEGER, " 
            + SIGNIN_TABLE_COLUMN_CHANGE_NUMBER + " INTEGER "
            + ", PRIMARY KEY (" + SIGNIN_TABLE_COLUMN_ID + ")"
            + ");";
    
    /**
     * Uses DATABASE_VERSION and the default cursor factory. SQLiteOpenHelper opens lazily, so
     * onCreate or onUpgrade only runs on the first getReadableDatabase or getWritableDatabase
     * call.
     */
    public DatabaseHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }
    
    /**
     * Lets the caller choose the version, which changes which onUpgrade steps apply; an upgrade
     * range covering neither the 109 nor the 110 step ends in a full rebuild.
     */
    public DatabaseHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version) {
        super(context, name, factory, version);
    }
    
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Exceptions are logged and not rethrown, so the caller never sees a failed create.
        // Because setTransactionSuccessful is then skipped, endTransaction rolls back any tables
        // already created, so no partial schema is kept.
        try {
            database.beginTransaction();

            onCreateInternal(database);

            // Marking success before endTransaction is what lets the create statements commit.
            database.setTransactionSuccessful();
        } catch (final Exception e) {
            Log.e(TAG, "onCreate SQL transaction FAILED: " + e.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        try {
            database.beginTransaction();

            // Records whether at least one versioned step ran; if none did, the schema is rebuilt
            // from scratch below. Example: 108 to 110 runs both steps and keeps all data, 109 to
            // 110 runs only the background_id step, and 110 to 111 runs neither and rebuilds.
            boolean anyChangeApplied = false;
            
            // Steps are tested newest first, but each adds different columns, so their order does
            // not change the result.
            if (oldVersion < 110 && newVersion >= 110) {
                database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", PHOTO_TABLE_NAME, PHOTO_TABLE_COLUMN_BACKGROUND_ID));
                anyChangeApplied = true;
            }
            
            if (oldVersion < 109 && newVersion >= 109) {
                database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", PHOTO_TABLE_NAME, PHOTO_TABLE_COLUMN_PRICING_KEY));
                database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", GROUP_ELEMENT_TABLE_NAME, GROUP_ELEMENT_TABLE_COLUMN_PRICING_KEY));
                anyChangeApplied = true;
            }            
            
            // Schemas older than 108 cannot be migrated and are always rebuilt
            if (oldVersion < 108) {
                // For these versions both ALTER steps have already run above; clearing the flag
                // sends them to the rebuild, which drops the altered tables anyway.
                anyChangeApplied = false;
            }
            
            if (!anyChangeApplied) {
                // The drop must come first because the create statements have no IF NOT EXISTS and
                // fail on existing tables. The rebuild loses every stored row, including config
                // and user data.
                onDropInternal(database);
                onCreateInternal(database);
            }                            
            
            database.setTransactionSuccessful();
        } catch (final Exception e) {
            // A failure in any step is only logged; without setTransactionSuccessful the ALTERs
            // and any drop are rolled back, so the tables stay as they were before the upgrade.
            Log.e(TAG, "onUpgrade SQL transaction FAILED: " + e.getMessage());
        } finally {
            database.endTransaction();
        }
    }
    
    /**
     * Creates the nine tables. None declares a foreign key, so their order here does not matter.
     * Each statement fails if its table already exists, so the schema must be empty or dropped
     * first.
     */
    protected void onCreateInternal(final SQLiteDatabase database) {
        database.execSQL(GROUP_TABLE_CREATE);
        database.execSQL(PHOTO_TABLE_CREATE);
        database.execSQL(PHOTO_TO_PHOTOSET_TABLE_CREATE);
        database.execSQL(UPLOAD_TABLE_CREATE);
        database.execSQL(QUICK_BLOG_POST_TABLE_CREATE);
        database.execSQL(CONFIG_TABLE_CREATE);
        database.execSQL(MOMENT_TABLE_CREATE);
        database.execSQL(USER_TABLE_CREATE);
        database.execSQL(SIGNIN_TABLE_CREATE);
    }

    /**
     * IF EXISTS lets this run on a database that has only some of the nine tables.
     */
    protected void onDropInternal(final SQLiteDatabase database) {        
        database.execSQL("DROP TABLE IF EXISTS " + GROUP_ELEMENT_TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + PHOTO_TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + PHOTO_TO_PHOTOSET_TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + UPLOAD_TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + QUICK_BLOG_POST_TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + CONFIG_TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + MOMENT_TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + USER_TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + SIGNIN_TABLE_NAME);
    }
    
    /**
     * Order matters: the old blobs are read before the drop because the drop destroys them, and
     * conversion happens in memory between the drop and the store. If reading or deserializing any
     * row throws, the method exits before the drop and the user table is unchanged. No transaction
     * is opened here, so the drop and writes are atomic only if the caller already holds one, and
     * the boolean from storeUsers is not passed on.
     */
    void recreateUsers(final SQLiteDatabase database) 
            throws ClassNotFoundException, IllegalArgumentException, IOException {
        
        final Collection<User> oldUsers = getOldUsers(database);
        
        database.execSQL("DROP TABLE IF EXISTS " + USER_TABLE_NAME);
        database.execSQL(USER_TABLE_CREATE);
        
        Collection<UserWithOptions> users = convertUsers(oldUsers);
        
        storeUsers(database, users);
    }
    
    /**
     * Returns one converted user per input, in the same order; an empty input gives an empty list.
     */
    private Collection<UserWithOptions> convertUsers(final Collection<User> oldUsers) {
        final List<UserWithOptions> users = new ArrayList<UserWithOptions>();
        
        for (final User oldUser : oldUsers) {
            users.add(convertUser(oldUser));
        }
        
        return users;
    }

    /**
     * Copies 34 properties from the User getters to the matching UserWithOptions setters. Any
     * UserWithOptions property not listed keeps the value its constructor gives it, and a property
     * added to User is not carried over unless a line is added here.
     */
    private UserWithOptions convertUser(final User oldUser) {
        final UserWithOptions user = new UserWithOptions();

        user.setBalance(oldUser.getBalance());
        user.setBio(oldUser.getBio());
        user.setBioPhoto(oldUser.getBioPhoto());
        user.setCollectionCount(oldUser.getCollectionCount());
        user.setDisplayName(oldUser.getDisplayName());
        user.setDomainName(oldUser.getDomainName());
        user.setExpiresOn(oldUser.getExpiresOn());
        user.setFeaturedPhotoSets(oldUser.getFeaturedPhotoSets());
        user.setFirstName(oldUser.getFirstName());
        user.setGalleryCount(oldUser.getGalleryCount());
        user.setHierarchyCn(oldUser.getHierarchyCn());
        user.setHomepageUrl(oldUser.getHomepageUrl());
        user.setLastName(oldUser.getLastName());
        user.setLastUpdated(oldUser.getLastUpdated());
        user.setLoginName(oldUser.getLoginName());
        user.setMobileLogoPhoto(oldUser.getMobileLogoPhoto());
        user.setPersonalAddress(oldUser.getPersonalAddress());
        user.setPhotoBytes(oldUser.getPhotoBytes());
        user.setPhotoBytesQuota(oldUser.getPhotoBytesQuota());
        user.setPhotoCount(oldUser.getPhotoCount());
        user.setPrimaryEmail(oldUser.getPrimaryEmail());
        user.setPublicAddress(oldUser.getPublicAddress());
        user.setRawFileBytes(oldUser.getRawFileBytes());
        user.setRawFileCount(oldUser.getRawFileCount());
        user.setRawStorageOptedIn(oldUser.isRawStorageOptedIn());
        user.setRawStorageOptInUrl(oldUser.getRawStorageOptInUrl());
        user.setRecentPhotoSets(oldUser.getRecentPhotoSets());
        user.setReferralCode(oldUser.getReferralCode());
        user.setRootGroup(oldUser.getRootGroup());
        user.setStorageQuota(oldUser.getStorageQuota());
        user.setUserSince(oldUser.getUserSince());
        user.setVideoBytesQuota(oldUser.getVideoBytesQuota());
        user.setVideoDurationQuota(oldUser.getVideoDurationQuota());
        user.setViews(oldUser.getViews());
        
        return user;
    }

    /**
     * Selects only the blob column from every row, with no filter or ordering, and deserializes
     * each blob with DBUtils.deserializeObject. getColumnIndexOrThrow raises
     * IllegalArgumentException if the column is missing, and the checked ClassNotFoundException
     * and IOException can only come from the deserialize step. All of these propagate after the
     * finally block closes the cursor. An empty table gives an empty list.
     */
    private Collection<User> getOldUsers(final SQLiteDatabase database) 
            throws ClassNotFoundException, IllegalArgumentException, IOException {
        
        final List<User> users = new ArrayList<User>();
        
        Cursor cursor = null;
        try {
            cursor = database.query(
                    USER_TABLE_NAME,
                    new String[] { 
                        USER_TABLE_COLUMN_USER 
                    },
                    null, // selection
                    null, // selectionArgs
                    null, // groupBy
                    null, // having
                    null // orderBy
            );

            // moveToNext starts before the first row, so every row is visited once; the null check
            // skips the loop when the query returns no cursor.
            while (cursor != null && cursor.moveToNext()) {
                
                final byte[] userBytes = cursor.getBlob(cursor.getColumnIndexOrThrow(USER_TABLE_COLUMN_USER));
                
                final User user = DBUtils.deserializeObject(userBytes);
                
                users.add(user);
                
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }        
        
        return users;
    }    

    /**
     * Writes each user as an upsert keyed by login name: update first, insert only when no row
     * matched. Because username uses NOCASE, a login name differing only in case from a stored one
     * updates that row instead of adding a second. No transaction is opened here, so if one user
     * throws, the users written before it stay written unless a caller's transaction rolls them
     * back, and the method returns false. An empty collection writes nothing and returns true.
     */
    public boolean storeUsers(
            final SQLiteDatabase database,
            final Collection<UserWithOptions> users) {
        
        try {
            for (final UserWithOptions user : users) {
                
                final ContentValues contentValues = new ContentValues();
                final String loginName = user.getLoginName();
    
                contentValues.put(USER_TABLE_COLUMN_USERNAME, loginName);
                // The whole object is serialized again on every call, even when only one field
                // changed.
                contentValues.put(USER_TABLE_COLUMN_USER, DBUtils.serializeObject(user));
    
                final int updatedRows = database.update(
                        USER_TABLE_NAME, 
                        contentValues, 
                        USER_TABLE_COLUMN_USERNAME + "=?", 
                        new String[]{loginName});
                
                // Zero updated rows means no stored row has this login name, so the same values
                // are inserted as a new row.
                if (updatedRows == 0) {
                    database.insert(
                            DatabaseHelper.USER_TABLE_NAME, 
                            null, 
                            contentValues);
    
                }           
    
            }
            // Reached only when every user was written without an exception.
            return true;
        
        } catch (final SQLException e) {
            Log.e(TAG, "[DataProvider.storeUsers] SQL exception: " + e.getMessage());
        
        } catch (Exception e) {
            Log.e(TAG, "[DataProvider.storeUsers] Generic exception: " + e.getMessage());
            
        }
        
        // Reached after either catch block; the cause appears only in the log.
        return false;
    }    
    
}
