/*
 * Full-screen pager over the photos of one photo set or one favorites set, picked by intent
 * extras, which passes its providers, config and image loader to the hosted pager and photo-view
 * fragments. A single Handler posts HideActionBarCallback to enter fullscreen after the configured
 * timeout. Taps from the gesture detector or from the pager fragment switch between fullscreen and
 * normal mode: fullscreen hides the action bar, system UI, photo details and FABs and fades the
 * background to black, and leaving it restarts the auto-hide. mIsFullscreen is shared by all these
 * paths and saved across recreation. Each page change stores mCurrentPhoto, which the buy and
 * favorite FAB listeners read.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoKey;
import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.core.Constants;
import com.draroza.zenfolio.moments.app.core.FavoritesProvider;
import com.draroza.zenfolio.moments.app.core.FavoritesSetProvider;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.core.PhotoProvider;
import com.draroza.zenfolio.moments.app.core.PhotoSetProvider;
import com.draroza.zenfolio.moments.app.core.UserInfoProvider;
import com.draroza.zenfolio.moments.app.fragment.PhotoSetPagerFragment;
import com.draroza.zenfolio.moments.app.fragment.PhotoViewFragment;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.Arrays;
import java.util.List;

/**
 * Paginator for a photo set.
 */
public class PhotoSetPagerActivity extends BaseMomentsActivity
        implements PhotoSetPagerFragment.OnPageListener,
        PhotoViewFragment.PhotoViewFragmentDataProvider,
        PhotoSetPagerFragment.PhotoSetPagerFragmentDataProvider {
    /**
     * Milliseconds used for the background fade in both directions.
     */
    private static final int BACKGROUND_ANIMATION_DURATION = 300;
    /**
     * Bundle key under which onSaveInstanceState stores mIsFullscreen and onCreate reads it back.
     */
    private static final String IS_FULLSCREEN = "isFullscreen";
    /**
     * All auto-hide posts and removals go through this one instance, so removeCallbacks finds any
     * pending HideActionBarCallback; it is bound to the thread that creates the activity.
     */
    private final Handler mHandler = new Handler();
    private Long mGroupId;
    private SetType mSetType;
    /**
     * Starting page from the intent, or Constants.INVALID_INT_VALUE when the extra is absent;
     * getPhotoPosition turns that sentinel into null.
     */
    private int mGroupItemPosition;
    private HideActionBarCallback mHideActionBarCallback;
    private GestureDetector mGestureDetector;
    private GestureListener mGestureListener;
    private ActionBar mActionBar;
    /**
     * True while the action bar is hidden by a tap or by the auto-hide callback; fragments read it
     * through getIsFullscreen.
     */
    private boolean mIsFullscreen;
    private ImageLoader mImageLoader;
    /**
     * When true, onCreate hides the action bar right away and skips the timed auto-hide.
     */
    private boolean mSlideShow;

    /**
     * The current photo.
     */
    private Photo mCurrentPhoto;

    /**
     * The FAB for buying photos.
     */
    private FloatingActionButton mFabBuy;

    /**
     * The FAB for favoriting a photo.
     */
    private FloatingActionButton mFabFavorite;

    /**
     * The parent view of the FABs - simplifies show/hide of the two.
     */
    private View mViewFabs;

    /**
     * The parent view of the photo pager.
     */
    private View mViewPhotoPager;

    /**
     * Intent extra keys read in onCreate; SET_TYPE must carry a SetType, which decides which
     * provider backs the pager.
     */
    public static final String CLIENT_LOGIN = "clientLogin";
    public static final String PHOTOGRAPHER_LOGIN = "photographerLogin";
    public static final String PHOTO_GROUP_ITEM_POSITION = "groupItemPosition";
    public static final String SET_ID = "groupId";
    public static final String SET_TYPE = "setType";
    public static final String SLIDESHOW = "slideShow";

    /**
     * The background color used in fullscreen mode.
     */
    private int mBackgroundColorDark;
    /**
     * The theme background color.
     */
    private int mBackgroundThemeColor;

    /**
     * The displayed photo set fragment.
     */
    private PhotoSetPagerFragment mPhotoSetPagerFragment;
    /**
     * Either a photo set provider or a favorites set provider; onDestroy hands a favorites one
     * back to the favorites provider.
     */
    private PhotoSetProvider mPhotoSetProvider;
    /**
     * Filled on the first call to getAllLauncherActivities and reused afterwards.
     */
    private List<ResolveInfo> mLauncherActivities;
    private UserInfoProvider mUserInfoProvider;
    private PhotoProvider mPhotoProvider;
    private Config mConfig;
    private String mPhotographerLogin;
    private String mClientLogin;

    /**
     * Animates the background color change of a view (on Honeycomb and later only).
     *
     * @param view          The view whose background color is animated.
     * @param colorFrom     The Color to animate from.
     * @param toColor       The Color to animate to.
     * @param milliseconds  The duration of the animation.
     */
    void animateViewColorsChange(final View view, int colorFrom, int toColor, long milliseconds) {
        // ofInt alone would interpolate the raw ints, so the ArgbEvaluator set below is what
        // blends each channel separately; without it a fade from black to the theme color would
        // pass through unrelated hues. Below Honeycomb nothing happens and the background keeps
        // its color.
        ValueAnimator valueAnimator = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            valueAnimator = ValueAnimator.ofInt(colorFrom, toColor);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // Each frame writes the blended ARGB value straight to the view background.
                    Integer newValue = (Integer) animator.getAnimatedValue();
                    view.setBackgroundColor(newValue);
                }
            });
            valueAnimator.setDuration(milliseconds);
            valueAnimator.setEvaluator(new ArgbEvaluator());
            valueAnimator.start();
        }
    }


    /**
     * Used when leaving fullscreen; the fade ends at the theme color captured in onCreate.
     */
    void animateViewBackgroundColorToThemeColor(long animationDuration) {
        // It starts from the dark color, which the background holds when fullscreen ends.
        animateViewColorsChange(getWindow().getDecorView(), mBackgroundColorDark, mBackgroundThemeColor, animationDuration);
    }


    void animateViewBackgroundColorToDark(long animationDuration) {
        // Starts from the theme colorBackground attribute, not from the view's current color, and
        // ends at black.
        animateViewColorsChange(getWindow().getDecorView(), getBackgroundColor(), mBackgroundColorDark, animationDuration);
    }


    /**
     * Removing first leaves at most one pending auto-hide, so the timeout counts from this call.
     */
    private void cancelCallbacksScheduleFullScreenMode() {
        cancelCallbacks();
        scheduleFullScreenMode();
    }


    private void cancelCallbacks() {
        mHandler.removeCallbacks(mHideActionBarCallback);
    }


    /**
     * Posts nothing when auto-hide is off in the config; otherwise fullscreen starts after
     * getAutoHideActionBarTimeout milliseconds unless cancelled first.
     */
    private void scheduleFullScreenMode() {
        Config config = getMyApplication().getConfig();
        if (config.getAutoHideActionBar()) {
            mHandler.postDelayed(mHideActionBarCallback, config.getAutoHideActionBarTimeout());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoset_pager);
        setImmersiveMode(true);
        setupToolbarAsActionBar(R.id.toolbar);

        mViewPhotoPager = findViewById(R.id.viewPhotoPager);
        mPhotoSetPagerFragment = (PhotoSetPagerFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentPhotoGroupPager);

        Intent intent = getIntent();
        // A missing SET_ID yields 0. A missing SET_TYPE leaves mSetType null, which selects the
        // favorites provider below, because only PHOTO_SET selects the photo set provider.
        mGroupId = intent.getLongExtra(SET_ID, 0);
        mSetType = (SetType) intent.getSerializableExtra(SET_TYPE);
        mGroupItemPosition = intent.getIntExtra(PHOTO_GROUP_ITEM_POSITION, Constants.INVALID_INT_VALUE);
        mPhotographerLogin = intent.getStringExtra(PHOTOGRAPHER_LOGIN);
        mClientLogin = intent.getStringExtra(CLIENT_LOGIN);
        mSlideShow = intent.getBooleanExtra(SLIDESHOW, false);

        mConfig = getMyApplication().getConfig();
        // PHOTO_SET loads the set by photographer and group id; any other value loads the
        // favorites of the client login for that photographer.
        mPhotoSetProvider = mSetType == SetType.PHOTO_SET ?
                getMyApplication().getPhotoSetProvider(mPhotographerLogin, mGroupId) :
                getMyApplication().getFavoriteSetProvider(mPhotographerLogin, mClientLogin);
        mUserInfoProvider = getMyApplication().getUserInfoProvider();
        mPhotoProvider = getMyApplication().getPhotoProvider();

        mImageLoader = getMyApplication().getImageLoader();

        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(mPhotoSetProvider.getTitle());

        mGestureListener = new GestureListener();
        mGestureDetector = new GestureDetector(this, mGestureListener);
        // Taken once, before any fade, so it stays the target when leaving fullscreen; the dark
        // color is plain black.
        mBackgroundThemeColor = getBackgroundColor();
        mBackgroundColorDark = Color.BLACK;
        // Has to exist before the Handler calls below post it.
        mHideActionBarCallback = new HideActionBarCallback(mActionBar);
        Config config = getMyApplication().getConfig();
        // On recreation the saved fullscreen state is applied without animation: the action bar
        // and system UI are hidden and the background is set straight to black.
        if (savedInstanceState != null) {
            mIsFullscreen = savedInstanceState.getBoolean(IS_FULLSCREEN);
            if (mIsFullscreen) {
                mActionBar.hide();
                hideSystemUI();
                mIsFullscreen = true;
                getWindow().getDecorView().setBackgroundColor(mBackgroundColorDark);
            }
        }
        // In normal mode, and only outside a slideshow, the auto-hide timer starts; removing first
        // drops any earlier post of the same callback.
        if (!mIsFullscreen) {
            if (config.getAutoHideActionBar() && !mSlideShow) {
                mHandler.removeCallbacks(mHideActionBarCallback);
                mHandler.postDelayed(mHideActionBarCallback, config.getAutoHideActionBarTimeout());
            }
        }
        // A slideshow enters fullscreen on the next pass of the message loop, after onCreate has
        // returned.
        if (mSlideShow) {
            mHandler.post(mHideActionBarCallback);
        }

        mViewFabs = findViewById(R.id.viewFabs);
        // A restored fullscreen hides the FABs at once, with no fade.
        if (mIsFullscreen)
            mViewFabs.setVisibility(View.GONE);
        mFabBuy = (FloatingActionButton) findViewById(R.id.fabBuy);
        mFabBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the photo stored by onPageSelected and opens its page URL in the web view
                // activity, titled with the photo's title.
                String pageUrl = mCurrentPhoto.getPageUrl();
                showWebViewActivity(Uri.parse(pageUrl), mCurrentPhoto.getTitle());
            }
        });

        mFabFavorite = (FloatingActionButton) findViewById(R.id.fabFavorite);
        mFabFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * Remove or add ("favorite") the current photo.
                 */
                final String photographerLogin = mCurrentPhoto.getOwner();
                // Favorite state is looked up by photo id plus background id, for the photographer
                // and the current user's username on that photographer's domain.
                String currentUserUsernameForDomain = mConfig.getZenfolioUsername(photographerLogin);

                Boolean photoIsFavorite = mFavoriteProvider.isPhotoFavorite(new PhotoKey(mCurrentPhoto.getId(), mCurrentPhoto.getBackgroundId()), photographerLogin, currentUserUsernameForDomain);
                // Toggles the state read above: a favorite is removed, anything else is added. The
                // icon is then set from the old state, so a photo that was a favorite gets the
                // outline heart.
                if (photoIsFavorite) {
                    setFavoritePhotos(null, Arrays.asList(mCurrentPhoto));
                } else {
                    setFavoritePhotos(Arrays.asList(mCurrentPhoto), null);
                }
                mFabFavorite.setImageResource(photoIsFavorite ? R.drawable.ic_heartoutline : R.drawable.ic_heart);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees the event first; the default handling runs only when the
        // detector reports the event as unhandled.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }


    private int getBackgroundColor() {
        // Reads the theme's colorBackground attribute; the TypedArray is recycled once the value
        // has been read.
        TypedArray a = getTheme().obtainStyledAttributes(new int[] { android.R.attr.colorBackground });
        int color = a.getColor(0, 0xFF00FF);
        a.recycle();
        return color;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.activity_photo_view, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending auto-hide so it does not run after destruction.
        mHandler.removeCallbacks(mHideActionBarCallback);
        // Only a favorites set provider taken in onCreate is returned here; a photo set provider
        // is left alone.
        if(mPhotoSetProvider instanceof FavoritesSetProvider)
            getMyApplication().getFavoriteProvider().returnFavoriteSetProvider((FavoritesSetProvider)mPhotoSetProvider);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(IS_FULLSCREEN, mIsFullscreen);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onPageSelected(Photo photo, int position) {
        // Called by the pager fragment on each page change; the FAB listeners read the stored
        // photo.
        mCurrentPhoto = photo;
        boolean canBuyPhoto = canBuyPhoto(photo);
        mFabBuy.setVisibility(canBuyPhoto ? View.VISIBLE : View.GONE);
        if (canBuyPhoto) {
            // The showcase is built each time a buyable photo is selected; singleShot, keyed by
            // the enum ordinal, limits it to a single showing.
            showShowcaseForBuyButton();
        }

        final String photographerLogin = photo.getOwner();
        String currentUserUsernameForDomain = mConfig.getZenfolioUsername(photographerLogin);

        Boolean photoIsFavorite = mFavoriteProvider.isPhotoFavorite(new PhotoKey(photo.getId(), photo.getBackgroundId()), photographerLogin, currentUserUsernameForDomain);
        // Unlike the click listener, the icon here shows the current state directly: filled heart
        // for a favorite, outline otherwise.
        mFabFavorite.setImageResource(photoIsFavorite ? R.drawable.ic_heart : R.drawable.ic_heartoutline);
    }


    /**
     * Shows a one-time showcase pointing at the buy button.
     */
    private void showShowcaseForBuyButton() {
        ShowcaseView showcaseView = new ShowcaseView.Builder(this)
                .setContentTitle(createCustomFontText(R.string.buy_photos))
                .setTarget(new ViewTarget(mFabBuy))
                .setStyle(R.style.CustomShowCaseStyle)
                .setContentText(createCustomFontText(R.string.tap_to_select_photos_to_buy_or_buy_all))
                .hideOnTouchOutside()
                .singleShot(Constants.ShowCaseIds.PHOTO_DETAILS_SET_SHOWCASE_BUY_PHOTOS.ordinal())
                .build();

        // Moves the showcase's dismiss button to the bottom left corner with an equal margin on
        // every side.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Converts 12 dp to pixels by the display density and truncates; for example, density 2.0
        // gives 24 px.
        int margin = Float.valueOf(getResources().getDisplayMetrics().density * 12).intValue();
        lp.setMargins(margin, margin, margin, margin);

        showcaseView.setButtonPosition(lp);
    }


    private boolean canBuyPhoto(Photo photo) {
        // A null or zero pricing key means the photo cannot be bought, so onPageSelected hides the
        // buy FAB for it.
        if (photo.getPricingKey() != null && photo.getPricingKey() != 0)
            return true;
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                onMenuHome();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public Photo getPhoto(int position) {
        // Delegates to the set provider chosen in onCreate.
        return mPhotoSetProvider.getItem(position);
    }


    @Override
    public PhotoSetProvider getPhotoSetProvider() {
        return mPhotoSetProvider;
    }


    @Override
    public UserInfoProvider getUserInfoProvider() {
        return mUserInfoProvider;
    }


    @Override
    public ImageLoader getImageLoader() {
        return mImageLoader;
    }


    @Override
    public void onShareActionProviderUIVisibilityChange(boolean showing) {
        // While the share chooser is showing, auto-hide is held off; once it closes, the countdown
        // restarts with the full timeout.
        cancelCallbacks();
        if (!showing) {
            scheduleFullScreenMode();
        }
    }


    @Override
    public Config getConfig() {
        return mConfig;
    }


    @Override
    public Integer getPhotoPosition() {
        // null means no starting position was passed in the intent.
        return mGroupItemPosition != Constants.INVALID_INT_VALUE ? mGroupItemPosition : null;
    }


    @Override
    public boolean getIsSlideShow() {
        return mSlideShow;
    }


    @Override
    public PhotoProvider getPhotoProvider() {
        // Asks the application on every call instead of returning the mPhotoProvider field set in
        // onCreate.
        return getMyApplication().getPhotoProvider();
    }


    @Override
    public FavoritesProvider getFavoriteProvider() {
        return getMyApplication().getFavoriteProvider();
    }


    @Override
    public boolean getIsFullscreen() {
        return mIsFullscreen;
    }


    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        // On KitKat and later, every time the window regains focus the sticky immersive flags are
        // applied again, whatever mIsFullscreen says; with sticky immersive, bars swiped in from
        // an edge hide again on their own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            // Sticky immersive fullscreen with hidden navigation
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }


    /**
     * Selects the provider that backs the pager; travels as the serializable SET_TYPE extra.
     */
    public enum SetType {
        PHOTO_SET,
        FAVORITES_SET
    }


    /**
     * Receives the events that onTouchEvent passes to mGestureDetector.
     */
    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Config read when onCreate builds the listener.
         */
        final Config config;


        private GestureListener() {
            config = getMyApplication().getConfig();
        }


        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Any pending auto-hide is cancelled before the toggle, so it cannot re-hide UI that
            // was just shown.
            mHandler.removeCallbacks(mHideActionBarCallback);

            // Action bar visibility sets the direction. Visible means entering fullscreen with a
            // fade to black; hidden means leaving it with a fade to the theme color, plus a fresh
            // auto-hide timer if auto-hide is enabled.
            if (mActionBar.isShowing()) {
                mActionBar.hide();
                hideSystemUI();
                mIsFullscreen = true;
                mPhotoSetPagerFragment.hideAnimatePhotoDetails();
                hideFABs();
                animateViewBackgroundColorToDark(BACKGROUND_ANIMATION_DURATION);
            } else {
                mActionBar.show();
                showSystemUI();
                mIsFullscreen = false;
                mPhotoSetPagerFragment.showAnimatePhotoDetails();
                showFABs();
                animateViewBackgroundColorToThemeColor(BACKGROUND_ANIMATION_DURATION);

                if (config.getAutoHideActionBar()) {
                    mHandler.removeCallbacks(mHideActionBarCallback);
                    mHandler.postDelayed(mHideActionBarCallback, config.getAutoHideActionBarTimeout());
                }
            }
            mPhotoSetPagerFragment.onSingleTap();
            return false;
        }


        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Fires on a tap's up event, before the single tap is confirmed, and restarts the
            // countdown; onSingleTapConfirmed then removes it and posts it again only when leaving
            // fullscreen.
            cancelCallbacksScheduleFullScreenMode();
            return true;
        }
    }


    private void hideFABs() {
        // Hides the FAB container and plays the platform fade-out on it.
        mViewFabs.setVisibility(View.GONE);
        mViewFabs.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
    }


    private void showFABs() {
        mViewFabs.setVisibility(View.VISIBLE);
        mViewFabs.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
    }


    @Override
    public void onPageSingleTap(final float x, final float y) {
        mHandler.removeCallbacks(mHideActionBarCallback);
        if (mActionBar.isShowing()) {
            mActionBar.hide();
            hideSystemUI();
            mIsFullscreen = true;
            mPhotoSetPagerFragment.hideAnimatePhotoDetails();
            hideFABs();
            animateViewBackgroundColorToDark(BACKGROUND_ANIMATION_DURATION);
        } else {
            mActionBar.show();
            showSystemUI();
            mIsFullscreen = false;
            mPhotoSetPagerFragment.showAnimatePhotoDetails();
            showFABs();
            animateViewBackgroundColorToThemeColor(BACKGROUND_ANIMATION_DURATION);

            if (mConfig.getAutoHideActionBar()) {
                mHandler.removeCallbacks(mHideActionBarCallback);
                mHandler.postDelayed(mHideActionBarCallback, mConfig.getAutoHideActionBarTimeout());
            }
        }
        mPhotoSetPagerFragment.onSingleTap();
    }


    @Override
    public List<ResolveInfo> getAllLauncherActivities() {
        // Queried once and cached for the activity's lifetime; the list holds the activities that
        // answer MAIN with the LAUNCHER category.
        if (mLauncherActivities == null) {
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mLauncherActivities = mainIntent != null ? getPackageManager().queryIntentActivities(mainIntent, 0) : null;
        }
        return mLauncherActivities;
    }


    /**
     * Posted on mHandler to enter fullscreen with the same steps as the hide branch of the tap
     * toggles; it keeps the action bar passed in from onCreate.
     */
    private final class HideActionBarCallback implements Runnable {
        private ActionBar actionBar;


        public HideActionBarCallback(final ActionBar actionBar) {
            this.actionBar = actionBar;
        }


        @Override
        public void run() {
            actionBar.hide();
            hideSystemUI();
            mIsFullscreen = true;
            mPhotoSetPagerFragment.hideAnimatePhotoDetails();
            hideFABs();
            animateViewBackgroundColorToDark(BACKGROUND_ANIMATION_DURATION);
        }
    }
}
