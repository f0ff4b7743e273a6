/*
 * Holds shared constants: invalid-value markers, time spans in milliseconds, one-letter group
 * prefixes, names and values of a user's site options, URI schemes, package names of other apps,
 * and identifiers for showcase steps.
 */
package com.draroza.zenfolio.moments.app.core;

public class Constants {
    public static final int INVALID_INT_VALUE = -1;
    public static final int INVALID_LONG_VALUE = -1;
    /**
     * The product 24 * 60 * 60 * 1000 = 86,400,000 is computed as an int, which it fits, and then
     * widened to long. The week and two-week values, 604,800,000 and 1,209,600,000, multiply this
     * long, so they are computed in long arithmetic.
     */
    public static final long DAY_IN_MILISECONDS = 24 * 60 * 60 * 1000;
    public static final long WEEK_IN_MILISECONDS = 7 * DAY_IN_MILISECONDS;
    public static final long TWO_WEEKS_IN_MILISECONDS = 2 * WEEK_IN_MILISECONDS;

    public static final String GROUP_GROUP_PREFIX               = "g";
    public static final String FOLDER_GROUP_PREFIX              = "f";
    public static final String PHOTOSET_GROUP_PREFIX            = "p";

    /**
     * Option values are single letters; UserSelectionFragmentAdapter compares the value of a
     * client-app-theme option with the light and dark letters. The false value and the folder
     * prefix use the same letter, so a bare value has to be read in the context it came from.
     */
    public static final String SITE_OPTIONS_TRUE                    = "t";
    public static final String SITE_OPTIONS_FALSE                   = "f";
    public static final String SITE_OPTIONS_LIGHT                   = "l";
    public static final String SITE_OPTIONS_DARK                    = "d";
    public static final String SITE_OPTIONS_CLIENT_APP_THEME        = "client-app-theme";
    public static final String SITE_OPTIONS_CLIENT_APP_FACEBOOK     = "client-app-facebook";
    public static final String SITE_OPTIONS_CLIENT_APP_INSTAGRAM    = "client-app-instagram";
    public static final String FONTS_AVENIR_LT_STD_LIGHT_OTF        = "AvenirLTStd-Light.otf";
    public static final String SCHEME_ZF_MOMENTS                    = "zf-moments";
    public static final String SCHEME_HTTP                          = "http";
    public static final String SCHEME_HTTPS                         = "https";
    public static final String PACKAGE_NAME_FACEBOOK                = "com.facebook.katana";
    public static final String PACKAGE_NAME_INSTAGRAM               = "com.instagram.android";
    public static final String PACKAGE_NAME_PINTEREST               = "com.pinterest";
    public static final String PACKAGE_NAME_TWITTER                 = "com.twitter.android";
    public static final String SITE_OPTIONS_CLIENT_APP_TWITTER      = "client-app-twitter";
    public static final String SITE_OPTIONS_CLIENT_APP_PINTEREST    = "client-app-pinterest";
    public static final String SAMPLE_GALLERY_URL                   = "http://www.sample-gallery.example/portfolio-wedding/20773645/appstart.html";
    public static final String FAVORITE_SET_DEFAULT_NAME            = "Photo Moments Favorites";
    public static final String SITE_OPTIONS_CLIENT_APP_DISABLE_DOWNLOADS =  "client-app-disable-downloads";

    public static enum ShowCaseIds {
        USER_SELECTION_SHOWCASE_ID,
        PHOTOSET_SHOWCASE_STEP1_ID,
        PHOTOSET_SHOWCASE_STEP2_ID,
        PHOTOSET_SHOWCASE_BUY_PHOTOS,
        PHOTO_DETAILS_SET_SHOWCASE_BUY_PHOTOS;
    }
}
