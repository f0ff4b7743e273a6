/*
 * Stores app settings and per-account credentials in two SharedPreferences files. The default file
 * holds visitor data, per-login tokens, passwords, usernames and dates, plus user settings whose
 * keys are read from string resources. A separate private "moments_config" file holds sort orders,
 * theme, the current photographer and launch and rating counters. Per-account keys join a base
 * name, the lowercased login and often the lowercased host with "#", so lookups ignore case. Every
 * setter writes immediately with commit.
 */
package com.draroza.zenfolio.moments.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.draroza.zenfolio.core.DataProvider;

import java.util.Date;

public class Config {

    private static final String ZENFOLIO_MOMENTS_CONFIG = "zenfolio_moments_config";
    private static final String ZENFOLIO_VISITOR_KEYRING = "zenfolio_visitor_keyring";

    private static final String ZENFOLIO_VISITOR_KEY = "zenfolio_visitor_key";
    private static final String ZENFOLIO_VISITOR_AUTH_TOKEN = "zenfolio_visitor_auth_token";
    private static final String ZENFOLIO_AUTH_TOKEN = "zenfolio_auth_token";
    private static final String ZENFOLIO_AUTH_PHOTOGRAPHER_LOGIN = "authPhotographerLogin";
    private static final String ZENFOLIO_CLIENT_FAVORITES_SET_ID= "clientFavoriteSetId";

    private static final String ZENFOLIO_LOGIN_DATE = "loginDate";

    private static final String ZENFOLIO_USERNAME = "username";
    private static final String ZENFOLIO_PASSWORD = "password";
    private static final String ZENFOLIO_PASSWORD_REMEMBER = "passwordRemember";

    private static final String GROUP_SORT_ORDER = "group_sort_order";
    private static final String MOMENTS_SORT_ORDER = "moments_sort_order";

    private static final String APP_THEME = "appTheme";

    private static final String CURRENT_PHOTOGRAPHER_NAME = "lastViewedPhotographerName";

    private static final String APPLICATION_FIRST_LAUNCH_DATE = "applicationFirstLaunchDate";
    private static final String APPLICATION_LAUNCH_NUMBER = "applicationLaunchNumber";
    private static final String APPLICATION_RATED_NAME = "applicationRated";
    private static final String APPLICATION_RATING_LAST_CHECK_DATE = "applicationRatingLastCheckDate";

    private static final String USER_AGENT_NAME = "PhotoMomentsAndroid ";

    private final Context mContext;
    private final SharedPreferences mPreferences;
    /**
     * The default store and the "moments_config" store are separate files, so a key written to one
     * is never seen by getters that read the other.
     */
    private final SharedPreferences mPrivatePreferences;

    public Config(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mPrivatePreferences = context.getSharedPreferences("moments_config", Context.MODE_PRIVATE);
    }

    public String getZenfolioVisitorKey() {
        return mPreferences.getString(ZENFOLIO_VISITOR_KEY, null);
    }

    public void setZenfolioVisitorKey(String key) {
        Editor editor = mPreferences.edit();
        editor.putString(ZENFOLIO_VISITOR_KEY, key);
        // commit writes to disk synchronously and blocks the caller until it finishes; its boolean
        // result is ignored here and in every other setter.
        editor.commit();
    }

    public String getZenfolioVisitorAuthToken() {
        return mPreferences.getString(ZENFOLIO_VISITOR_AUTH_TOKEN, null);
    }

    public void setZenfolioVisitorAuthToken(String authToken) {
        Editor editor = mPreferences.edit();
        editor.putString(ZENFOLIO_VISITOR_AUTH_TOKEN, authToken);
        editor.commit();
    }

    /**
     * Example: login "ABC" and host "Site.Net" give the key "zenfolio_auth_token#abc#site.net". A
     * null login or host becomes the text "null" inside the key. Returns null when nothing is
     * stored.
     */
    public String getZenfolioAuthToken(String photographerLogin, String host) {
        return mPreferences.getString(ZENFOLIO_AUTH_TOKEN + "#" + normalize(photographerLogin) + "#" + normalize(host), null);
    }

    public void setZenfolioAuthToken(String photographerLogin, String host, String authToken) {
        Editor editor = mPreferences.edit();
        editor.putString(ZENFOLIO_AUTH_TOKEN + "#" + normalize(photographerLogin) + "#" + normalize(host), authToken);
        editor.commit();
    }

    public String getZenfolioAuthPhotographerLogin() {
        return mPreferences.getString(ZENFOLIO_AUTH_PHOTOGRAPHER_LOGIN, null);
    }

    /**
     * The login is lowercased on write so that it matches the per-account keys built by normalize.
     */
    public void setZenfolioAuthPhotographerLogin(String photographerLogin) {
        Editor editor = mPreferences.edit();
        editor.putString(ZENFOLIO_AUTH_PHOTOGRAPHER_LOGIN, normalize(photographerLogin));
        editor.commit();
    }

    /**
     * The key uses only the login, not the host. The username value itself is lowercased on write.
     */
    public String getZenfolioUsername(String photographerLogin) {
        return mPreferences.getString(ZENFOLIO_USERNAME + "#" + normalize(photographerLogin), null);
    }

    public void setZenfolioUsername(String photographerLogin, String username) {
        Editor editor = mPreferences.edit();
        editor.putString(ZENFOLIO_USERNAME + "#" + normalize(photographerLogin), normalize(username));
        editor.commit();
    }

    public String getZenfolioPassword(String photographerLogin, String host) {
        return mPreferences.getString(ZENFOLIO_PASSWORD + "#" + normalize(photographerLogin) + "#" + normalize(host), null);
    }

    /**
     * Unlike the username, the password value is stored exactly as given and is not lowercased.
     */
    public void setZenfolioPassword(String photographerLogin, String host, String password) {
        Editor editor = mPreferences.edit();
        editor.putString(ZENFOLIO_PASSWORD + "#" + normalize(photographerLogin) + "#" + normalize(host), password);
        editor.commit();
    }

    public boolean getZenfolioPasswordRemember(String photographerLogin, String host) {
        return mPreferences.getBoolean(ZENFOLIO_PASSWORD_REMEMBER + "#" + normalize(photographerLogin) + "#" + normalize(host), false);
    }

    public void setZenfolioPasswordRemember(String photographerLogin, String host, boolean remember) {
        Editor editor = mPreferences.edit();
        editor.putBoolean(ZENFOLIO_PASSWORD_REMEMBER + "#" + normalize(photographerLogin) + "#" + normalize(host), remember);
        editor.commit();
    }

    /**
     * A missing entry reads as 0 and returns the epoch Date rather than null.
     */
    public Date getZenfolioLoginDate(String photographerLogin, String host) {
        final long time = mPreferences.getLong(ZENFOLIO_LOGIN_DATE + "#" + normalize(photographerLogin) + "#" + normalize(host), 0);
        return new Date(time);
    }

    public void setZenfolioLoginDate(String photographerLogin, String host, Date date) {
        Editor editor = mPreferences.edit();
        // A null date is stored as 0, so reading it back gives the epoch, the same as no entry at
        // all.
        editor.putLong(ZENFOLIO_LOGIN_DATE + "#" + normalize(photographerLogin) + "#" + normalize(host), date != null ? date.getTime() : 0);
        editor.commit();
    }

    /**
     * A null value passes through unchanged, so string concatenation turns it into "null" inside a
     * key.
     */
    private static String normalize(String value) {
        return value != null ? value.toLowerCase() : null;
    }

    public String getZenfolioVisitorKeyring() {
        // Defaults to an empty string, unlike the other string getters, which return null when
        // nothing is stored.
        return mPreferences.getString(ZENFOLIO_VISITOR_KEYRING, "");
    }

    public void setZenfolioVisitorKeyring(String keyring) {
        Editor editor = mPreferences.edit();
        editor.putString(ZENFOLIO_VISITOR_KEYRING, keyring);
        editor.commit();
    }

    public long getZenfolioClientFavoritesSetId(String photographerLogin, String host) {
        // Returns -1 when no set id has been stored for this login and host.
        return mPreferences.getLong(ZENFOLIO_CLIENT_FAVORITES_SET_ID + "#" + normalize(photographerLogin) + "#" + normalize(host), -1);
    }

    public void setZenfolioClientFavoritesSetId(String photographerLogin, String host, long setId) {
        Editor editor = mPreferences.edit();
        editor.putLong(ZENFOLIO_CLIENT_FAVORITES_SET_ID + "#" + normalize(photographerLogin) + "#" + normalize(host), setId);
        editor.commit();
    }

    public static String getDatabaseName() {
        return "database";
    }

    /**
     * The stored value is a whole number of seconds, which defaults to 5. It is multiplied by
     * 1000, so 5 gives 5000 ms. The key must hold an int; SharedPreferences throws
     * ClassCastException for any other stored type.
     */
    public long getAutoHideActionBarTimeout() {
        final String key = mContext.getString(R.string.auto_hide_actionbar_timeout);
        final int timeoutMillis = mPreferences.getInt(key, 5) * 1000;
        return timeoutMillis;
    }

    /**
     * Always returns true and reads no stored setting.
     */
    public boolean getAutoHideActionBar() {
        return true;
    }

    /**
     * Seconds are converted to milliseconds the same way as the action bar timeout, so a stored 3
     * returns 3000.
     */
    public int getSlideshowSpeed() {
        final String key = mContext.getString(R.string.slideshow_speed);
        final int slideshowSpeedMillis = mPreferences.getInt(key, 5) * 1000;
        return slideshowSpeedMillis;
    }

    public boolean getSlideshowRandomOrder() {
        return mPreferences.getBoolean(mContext.getString(R.string.slideshow_random_order), false);
    }

    public boolean getSlideshowRepeat() {
        return mPreferences.getBoolean(mContext.getString(R.string.slideshow_repeat_), false);
    }

    public boolean getSlideshowPlayMusic() {
        return mPreferences.getBoolean(mContext.getString(R.string.slideshow_play_music), false);
    }

    public boolean getSlideshowRepeatMusic() {
        return mPreferences.getBoolean(mContext.getString(R.string.slideshow_repeat_music), false);
    }

    /**
     * Returns null when no music is chosen; otherwise parses the stored string into a Uri.
     */
    public Uri getSlideshowPlayMusicFile() {
        final String uriString = mPreferences.getString(mContext.getString(R.string.slideshow_music), null);
        return uriString != null ? Uri.parse(uriString) : null;
    }

    public boolean getDownloadOverWIFIOnly() {
        return mPreferences.getBoolean(mContext.getString(R.string.download_over_wifi_only), false);
    }

    public boolean getDownloadRemoveCompletedDownloads() {
        return mPreferences.getBoolean(mContext.getString(R.string.download_remove_completed_downloads), false);
    }

    public boolean getIsPasscodeLock() { return mPreferences.getBoolean(mContext.getString(R.string.passcode_lock), false); }

    public String getPasscode() {
        return mPreferences.getString(mContext.getString(R.string.passcode_), null);
    }

    public boolean getDownloadAddToMediaLibrary() {
        // Defaults to true, unlike the other download flags, which default to false.
        return mPreferences.getBoolean(mContext.getString(R.string.download_add_to_media_library), true);
    }

    /**
     * Returns the constant with its trailing space included.
     */
    public static String getUserAgentName() {
        return USER_AGENT_NAME;
    }

    /**
     * Defaults to OLDEST_FIRST. valueOf throws IllegalArgumentException if the stored name matches
     * no constant, so renaming a constant breaks values already saved.
     */
    public GroupSortOrder getGroupSortOrder() {
        final String value = mPrivatePreferences.getString(GROUP_SORT_ORDER, GroupSortOrder.OLDEST_FIRST.name());
        return GroupSortOrder.valueOf(value);
    }

    public void setGroupSortOrder(GroupSortOrder groupSortOrder) {
        Editor editor = mPrivatePreferences.edit();
        editor.putString(GROUP_SORT_ORDER, groupSortOrder.name());
        editor.commit();
    }

    /**
     * Uses the same name-based storage as the group order, so the same rule holds: renaming a
     * constant of DataProvider.MomentsSortOrder makes saved values throw.
     */
    public DataProvider.MomentsSortOrder getMomentsSortOrder() {
        final String value = mPrivatePreferences.getString(MOMENTS_SORT_ORDER, DataProvider.MomentsSortOrder.OLDEST_FIRST.name());
        return DataProvider.MomentsSortOrder.valueOf(value);
    }

    public void setMomentsSortOrder(DataProvider.MomentsSortOrder momentsSortOrder) {
        Editor editor = mPrivatePreferences.edit();
        editor.putString(MOMENTS_SORT_ORDER, momentsSortOrder.name());
        editor.commit();
    }

    /**
     * Defaults to LIGHT and is stored by name, like the sort orders.
     */
    public AppTheme getAppTheme() {
        final String value = mPrivatePreferences.getString(APP_THEME, AppTheme.LIGHT.name());
        return AppTheme.valueOf(value);
    }

    public void setAppTheme(AppTheme theme) {
        Editor editor = mPrivatePreferences.edit();
        editor.putString(APP_THEME, theme.name());
        editor.commit();
    }

    public String getCurrentPhotographerName() {
        return mPrivatePreferences.getString(CURRENT_PHOTOGRAPHER_NAME, null);
    }

    /**
     * The value is stored as given, without the lowercasing applied to the per-account login.
     */
    public void setCurrentPhotographerName(String photographerLogin) {
        Editor editor = mPrivatePreferences.edit();
        editor.putString(CURRENT_PHOTOGRAPHER_NAME, photographerLogin);
        editor.commit();
    }

    public boolean isApplicationRated() {
        return mPrivatePreferences.getBoolean(APPLICATION_RATED_NAME, false);
    }

    public void setApplicationRated(boolean isApplicationRated) {
        Editor editor = mPrivatePreferences.edit();
        editor.putBoolean(APPLICATION_RATED_NAME, isApplicationRated);
        editor.commit();
    }

    /**
     * A stored 0 means no first launch has been recorded, so only the first call writes the
     * current time and later calls leave it unchanged.
     */
    public void updateApplicationFirstLaunchDate() {
        final long date = mPrivatePreferences.getLong(APPLICATION_FIRST_LAUNCH_DATE, 0);
        if (date == 0) {
            Editor editor = mPrivatePreferences.edit();
            editor.putLong(APPLICATION_FIRST_LAUNCH_DATE, new Date().getTime());
            editor.commit();
        }
    }

    public Date getApplicationFirstLaunchDate() {
        return new Date(mPrivatePreferences.getLong(APPLICATION_FIRST_LAUNCH_DATE, 0));
    }

    /**
     * Returns 0 before updateApplicationLaunchNumber has ever run.
     */
    public long getApplicationLaunchNumber() {
        return mPrivatePreferences.getLong(APPLICATION_LAUNCH_NUMBER, 0);
    }

    /**
     * The count is read, incremented and written back, so the first call stores 1.
     */
    public void updateApplicationLaunchNumber() {
        final long launchNumber = mPrivatePreferences.getLong(APPLICATION_LAUNCH_NUMBER, 0);
        Editor editor = mPrivatePreferences.edit();
        editor.putLong(APPLICATION_LAUNCH_NUMBER, launchNumber + 1);
        editor.commit();
    }

    /**
     * Returns the epoch Date when no check has been recorded.
     */
    public Date getApplicationRatingLastCheckDate() {
        return new Date(mPrivatePreferences.getLong(APPLICATION_RATING_LAST_CHECK_DATE, 0));
    }

    /**
     * The date must not be null; date.getTime() throws NullPointerException.
     */
    public void setApplicationRatingLastCheckDate(Date date) {
        Editor editor = mPrivatePreferences.edit();
        editor.putLong(APPLICATION_RATING_LAST_CHECK_DATE, date.getTime());
        editor.commit();
    }

    /**
     * The constants are saved by name(), so reordering them is harmless but renaming one makes
     * saved values fail to load.
     */
    public static enum GroupSortOrder {
        NEWEST_FIRST,
        OLDEST_FIRST,
        NAME_ASC,
        NAME_DESC,
        NONE,
        ;
    }

    /**
     * The constants are saved by name() like the sort orders, so renaming one breaks stored
     * themes.
     */
    public static enum AppTheme {
        LIGHT,
        DARK,
        ;
    }
}
