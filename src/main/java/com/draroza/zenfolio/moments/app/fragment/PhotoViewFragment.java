/*
 * Shows one photo of a set full screen inside a pager. It offers pinch zoom, a title and caption
 * overlay, a play button for videos, and an options menu for info, download, favorites and
 * sharing. The hosting activity supplies the image loader and providers through the nested
 * interface: onActivityCreated pulls them, registers this fragment as listener, binds the photo
 * and starts the image load. Provider callbacks feed back in: the owner's user info decides which
 * menu items the site options allow, and richer photo metadata rebinds the views. The load result
 * sets a flag that gates the social share items, and sharing writes the shown bitmap into an
 * images folder under app files, exposed through a FileProvider content URI.
 */
package com.draroza.zenfolio.moments.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoFlags;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.UserWithOptions;
import com.draroza.zenfolio.model.dto.ZenfolioObject;
import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.activity.BaseMomentsActivity;
import com.draroza.zenfolio.moments.app.core.Constants;
import com.draroza.zenfolio.moments.app.core.FavoritesProvider;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.core.PhotoProvider;
import com.draroza.zenfolio.moments.app.core.PhotoSetProvider;
import com.draroza.zenfolio.moments.app.core.UserInfoProvider;
import com.draroza.zenfolio.moments.app.util.ContentSharer;
import com.draroza.zenfolio.view.ClickDetectingShareActionProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * This is Fragment to display full screen Photo.
 * Fragment is part of the PhotoSet viewing as a part of the {@link PhotoSetPagerFragment}
 */
public class PhotoViewFragment extends BaseMomentsFragment implements PhotoSetProvider.OnPhotoSetProviderListener, UserInfoProvider.OnUserInfoProviderListener,
        PhotoProvider.OnPhotoProviderListener {
    /**
     * Both keys are used in the arguments bundle and in saved instance state; PHOTO_POSITION also
     * serves as the shared element transition name of the photo view.
     */
    private static final String PHOTO_DETAILS_VISIBLE = "photoDetailsVisible";
    private static final String TAG = PhotoViewFragment.class.getName();
    private static final String PHOTO_POSITION = "photo";

    private PhotoSetProvider mDataProvider;
    private UserInfoProvider mUserInfoProvider;
    private FavoritesProvider mFavoriteProvider;
    private ImageView mImageViewPhoto;
    private PhotoProvider mPhotoProvider;

    private PhotoViewFragmentDataProvider mCallback;
    private ImageLoader mImageLoader;
    private View mLinearLayoutProgress;
    private View mLinearLayoutError;
    private Photo mPhoto;
    private ImageView mImageViewPlayVideo;
    private PhotoViewAttacher mPhotoViewAttacher;
    private ImageView mImageViewCaption;
    private TextView mTextViewDescription;
    private TextView mTextViewTitle;
    private ClickDetectingShareActionProvider mShareActionProvider;
    private UserWithOptions mUser;
    private Config mConfig;
    /**
     * Stays -1 until onCreateView reads it from saved state or arguments; onActivityCreated then
     * passes it to the host's getPhoto.
     */
    private int mPhotoPosition = -1;
    /**
     * Launcher activities from the host, scanned in onCreateOptionsMenu by package name to set the
     * four installed flags below.
     */
    private List<ResolveInfo> mLauncherActivities;
    private boolean mIsAppFacebookInstalled;
    private boolean mIsAppInstagramInstalled;
    private boolean mIsAppTwitterInstalled;
    private boolean mIsAppPinterestInstalled;
    /**
     * Target file for image sharing, inside the images folder under app files. getSharingIntent
     * sets it and checkSaveShareFile writes it. It is null when no intent was built yet or the
     * photo file name resolves outside that folder.
     */
    private File mShareFile;
    /**
     * True only after the latest load succeeded and false after a failed one; onPrepareOptionsMenu
     * hides the social share items while it is false.
     */
    private boolean mIsImageLoaded = false;
    private View mViewPhotoDetails;
    /**
     * Whether the title and caption overlay starts visible; restored from saved state or arguments
     * and written back in onSaveInstanceState.
     */
    private boolean mIsPhotoDetailsVisible;
    private ActionBar mActionBar;
    private ThumbnailType mThumbnailType;

    /**
     * Keeps position and overlay flag in the arguments, so a recreated fragment can read them
     * again in onCreateView.
     */
    public static PhotoViewFragment newInstance(int photoPosition, boolean detailsVisible) {
        PhotoViewFragment fragment = new PhotoViewFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(PHOTO_POSITION, photoPosition);
        arguments.putBoolean(PHOTO_DETAILS_VISIBLE, detailsVisible);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Stores the host's providers and loader, asks for the photo owner's user info and registers
     * this fragment on three providers. It then binds the photo and share intent. The providers
     * must be assigned before setPhoto, because setPhoto calls mPhotoProvider.load when the photo
     * has no flags.
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    private void initialize(Photo photo, PhotoSetProvider dataProvider, UserInfoProvider userInfoProvider, PhotoProvider photoProvider,
                            FavoritesProvider favoritesProvider, ImageLoader imageLoader) {
        mDataProvider = dataProvider;
        mUserInfoProvider = userInfoProvider;
        mFavoriteProvider = favoritesProvider;
        mPhotoProvider = photoProvider;
        mImageLoader = imageLoader;

        // The answer comes back through onUserInfoProviderSuccess or onUserInfoProviderProgress,
        // which keep the user and refresh the menu so site options take effect.
        userInfoProvider.getUserInfo(photo.getOwner(), false);

        mDataProvider.registerOnUpdateListener(this);
        mUserInfoProvider.registerOnUpdateListener(this);
        mPhotoProvider.registerOnUpdateListener(this);

        setPhoto(photo);
        // Has no effect until the menu has been created and the share provider is visible;
        // onCreateOptionsMenu calls it again once the menu exists.
        setSharingIntent();
    }

    /**
     * Each provider is null-checked because onActivityCreated assigns them only when the host
     * implements the data provider interface.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDataProvider != null) {
            mDataProvider.unregisterOnUpdateListener(this);
        }

        if (mUserInfoProvider != null) {
            mUserInfoProvider.unregisterOnUpdateListener(this);
        }

        if (mPhotoProvider != null) {
            mPhotoProvider.unregisterOnUpdateListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photo_view, container, false);

        mImageViewPhoto = (ImageView) rootView.findViewById(R.id.imageViewPhoto);

        // The attacher adds zoom and pan to the photo view; after the drawable changes it needs
        // update(), which both load callbacks in show call.
        mPhotoViewAttacher = new PhotoViewAttacher(mImageViewPhoto);
        mImageViewPlayVideo = (ImageView) rootView.findViewById(R.id.imageViewPlayVideo);
        mLinearLayoutProgress = rootView.findViewById(R.id.linearLayoutProgress);
        mLinearLayoutError = rootView.findViewById(R.id.linearLayoutError);

        mViewPhotoDetails = rootView.findViewById(R.id.viewPhotoDetails);
        mImageViewCaption = (ImageView) rootView.findViewById(R.id.imageViewCaption);
        mTextViewTitle = (TextView) rootView.findViewById(R.id.textViewTitle);
        mTextViewDescription = (TextView) rootView.findViewById(R.id.textViewDescription);

        // Get configurations object and action bar
        mConfig = getBaseActivity().getMyApplication().getConfig();
        mActionBar = getBaseActivity().getSupportActionBar();

        // Set shared transition name
        ViewCompat.setTransitionName(mImageViewPhoto, PHOTO_POSITION);

        // show() makes the play button visible only for videos. A tap hands the set provider and
        // the photo to the activity, and the isAdded check keeps a detached fragment from reaching
        // getBaseActivity.
        mImageViewPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPhoto != null && isAdded()) {
                    getBaseActivity().showVideo(mDataProvider, mPhoto);
                }
            }
        });

        // Saved values are read first; arguments, when present, are read afterwards and replace
        // them.
        if (savedInstanceState != null) {
            mPhotoPosition = savedInstanceState.getInt(PHOTO_POSITION);
            mIsPhotoDetailsVisible = savedInstanceState.getBoolean(PHOTO_DETAILS_VISIBLE);
        }

        final Bundle arguments = getArguments();

        if (arguments != null) {
            mPhotoPosition = arguments.getInt(PHOTO_POSITION);
            mIsPhotoDetailsVisible = arguments.getBoolean(PHOTO_DETAILS_VISIBLE);
        }

        mViewPhotoDetails.setVisibility(mIsPhotoDetailsVisible ? View.VISIBLE : View.GONE);

        // Taps on the zoomable image go to the activity, with view coordinates, only if it
        // implements the pager's page listener.
        mPhotoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                FragmentActivity activity = getActivity();

                if (isAdded() && activity != null && activity instanceof PhotoSetPagerFragment.OnPageListener) {
                    ((PhotoSetPagerFragment.OnPageListener) activity).onPageSingleTap(x, y);
                }
            }
        });

        // Catches taps on the root view outside the image. Both the confirmed and the up handler
        // forward to the page listener, and returning false leaves the event unconsumed.
        GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                //noinspection ConstantConditions
                FragmentActivity activity = getActivity();

                if (isAdded() && activity != null && activity instanceof PhotoSetPagerFragment.OnPageListener) {
                    ((PhotoSetPagerFragment.OnPageListener) activity).onPageSingleTap(event.getX(), event.getY());
                }
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                //noinspection ConstantConditions
                FragmentActivity activity = getActivity();

                if (isAdded() && activity != null && activity instanceof PhotoSetPagerFragment.OnPageListener) {
                    ((PhotoSetPagerFragment.OnPageListener) activity).onPageSingleTap(event.getX(), event.getY());
                }
                return false;
            }

        };

        final GestureDetector gestureDetector = new GestureDetector(rootView.getContext(), listener);

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch listener consumes the event only when the detector reports it handled.
                return gestureDetector.onTouchEvent(event);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any pending download aimed at the photo view as the view is torn down; the null
        // check covers hosts that never supplied a loader.
        if (mImageLoader != null) {
            mImageLoader.cancelDownload(mImageViewPhoto);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needed so the framework calls onCreateOptionsMenu and onPrepareOptionsMenu for this
        // fragment.
        setHasOptionsMenu(true);

        FragmentActivity activity = getActivity();

        // If the host is not a data provider, nothing is initialized and the providers stay null.
        // This is why onResume, onDestroyView and onDestroy null-check them before use.
        if (activity instanceof PhotoViewFragmentDataProvider) {
            mCallback = ((PhotoViewFragmentDataProvider) activity);

            ImageLoader imageLoader = mCallback.getImageLoader();

            PhotoSetProvider dataProvider = mCallback.getPhotoSetProvider();

            UserInfoProvider userInfoProvider = mCallback.getUserInfoProvider();

            PhotoProvider photoProvider = mCallback.getPhotoProvider();

            FavoritesProvider favoriteProvider = mCallback.getFavoriteProvider();

            mLauncherActivities = mCallback.getAllLauncherActivities();

            // mPhotoPosition was already set in onCreateView, which runs before onActivityCreated.
            Photo photo = mCallback.getPhoto(mPhotoPosition);

            initialize(photo, dataProvider, userInfoProvider, photoProvider, favoriteProvider, imageLoader);
            // show dereferences mPhoto, mDataProvider and mImageLoader, so it may only run after
            // initialize has set them.
            show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PHOTO_POSITION, mPhotoPosition);
        outState.putBoolean(PHOTO_DETAILS_VISIBLE, mIsPhotoDetailsVisible);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers again with the set and user info providers on every resume; the photo provider
        // is registered only in initialize.
        if (mDataProvider != null) {
            mDataProvider.registerOnUpdateListener(this);
        }

        if (mUserInfoProvider != null) {
            mUserInfoProvider.registerOnUpdateListener(this);
        }
    }

    /**
     * Takes the full screen thumbnail type for this context, lets determineThumbnailType adjust it
     * by the photo's access descriptor, and builds the thumbnail URI for that type. It is static,
     * so callers without a fragment can compute the same URL.
     */
    public static String getImageUrl(Context context, Photo photo) {
        ThumbnailType type = ImageHelper.getFullScreenThumbnailInfo(context).getType();

        return ImageHelper.getThumbnailPhotoUri(photo, ImageHelper.determineThumbnailType(photo.getAccessDescriptor(), type));
    }

    /**
     * For a non-public photo whose realm the set provider reports as locked, both progress and
     * error views are hidden and nothing is loaded. Otherwise progress shows while the loader
     * fetches the image.
     */
    void show() {
        // Check if we should not load photo
        if (mPhoto.getAccessDescriptor().getAccessType() != AccessType.Public && !mDataProvider.isRealmUnlocked(mPhoto.getAccessDescriptor().getRealmId())) {
            // We don't have image to show
            mLinearLayoutProgress.setVisibility(View.GONE);
            mLinearLayoutError.setVisibility(View.GONE);
        } else {
            mLinearLayoutProgress.setVisibility(View.VISIBLE);
            mLinearLayoutError.setVisibility(View.GONE);
            final String uri = getImageUrl(getActivity(), mPhoto);

            // Each callback hides progress, shows or hides the error view, refreshes the zoom
            // attacher, records the outcome in mIsImageLoaded and invalidates the menu. The
            // invalidation makes onPrepareOptionsMenu run again and show or hide the share items.
            mImageLoader.loadImage(Uri.parse(uri), mImageViewPhoto, false, true, new ImageLoader.ImageLoaderListener() {
                @Override
                public void onImageLoadError() {
                    mLinearLayoutProgress.setVisibility(View.GONE);
                    mLinearLayoutError.setVisibility(View.VISIBLE);
                    mPhotoViewAttacher.update();
                    mIsImageLoaded = false;
                    getActivity().supportInvalidateOptionsMenu();
                }

                @Override
                public void onImageLoadSuccess(ImageLoader.ImageContainer response) {
                    mLinearLayoutProgress.setVisibility(View.GONE);
                    mLinearLayoutError.setVisibility(View.GONE);
                    mPhotoViewAttacher.update();
                    mIsImageLoaded = true;
                    getActivity().supportInvalidateOptionsMenu();
                }
            });
        }

        // The play button depends only on the video flag, whether or not the image loads.
        mImageViewPlayVideo.setVisibility(mPhoto.isVideo() ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebinds title and caption views from the photo already held.
     */
    @Override
    public void onUpdateView() {
        // Refresh the views from the current photo
        if (mPhoto != null) {
            setPhoto(mPhoto);
        }
    }

    /**
     * Missing flags mark a photo without full metadata, so a Full level load is requested. Its
     * result comes back through onPhotoUpdateSuccess, which calls this method again with the
     * richer photo.
     */
    public void setPhoto(Photo photo) {
        if (photo.getFlags() == null) {
            // We don't load properly so call load
            mPhotoProvider.load(true, photo.getId(), InformationLevel.Full);
        }

        mPhoto = photo;

        // Hide the text view for caption
        mImageViewCaption.setVisibility(mPhoto.getFlags() != null && mPhoto.getFlags().contains(PhotoFlags.HasCaption) ? View.VISIBLE : View.GONE);
        mTextViewDescription.setVisibility(View.GONE);

        // The listener reads mPhoto at click time, so it always uses the most recently bound
        // photo.
        mImageViewCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCaption(mPhoto, mImageViewCaption);
            }
        });

        mImageViewCaption.setImageResource(R.drawable._0009_caption_bubble_icon);

        if (mPhoto.getTitle() != null) {
            mTextViewTitle.setVisibility(View.VISIBLE);
            mTextViewTitle.setText(mPhoto.getTitle());
        } else {
            mTextViewTitle.setVisibility(View.GONE);
            mTextViewTitle.setText(null);
        }
    }

    /**
     * Toggles the caption. The view tag holds the last state as a Boolean, and a null tag counts
     * as hidden. Example: first click, tag null, so visible is true: filled icon, caption shown,
     * tag true. Next click: tag true, visible false, outline icon, caption hidden. The caption is
     * parsed as HTML; with no caption the text is cleared and hidden, but icon and tag still
     * toggle.
     */
    private void setCaption(Photo photo, ImageView imageViewCaption) {
        boolean visible = mImageViewCaption.getTag() != null ? !((Boolean) mImageViewCaption.getTag()) : true;

        imageViewCaption.setImageResource(visible ? R.drawable._0008_caption_bubble_icon_filled : R.drawable._0009_caption_bubble_icon);

        Spanned spanned = photo.getCaption() != null ? Html.fromHtml(photo.getCaption()) : null;

        if (spanned != null) {
            mTextViewDescription.setText(spanned);
            mTextViewDescription.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            mTextViewDescription.setText(null);
            mTextViewDescription.setVisibility(View.GONE);
        }

        mImageViewCaption.setTag(visible);
    }

    /**
     * Inflates the menu, takes the share provider and forwards its UI visibility changes to the
     * host. It installs the share intent if a photo is bound and sets the installed flags by
     * scanning the launcher activities.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_photo_view, menu);
        mShareActionProvider = (ClickDetectingShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_share));
        if (mCallback != null) {
            mShareActionProvider.setOnShareUIVisibilityChangeListener(visible -> mCallback.onShareActionProviderUIVisibilityChange(visible));
        }
        if (mPhoto != null) {
            setSharingIntent();
        }

        // Reset before scanning, so a rebuilt menu reflects only the current launcher list and a
        // package missing from it leaves its flag false.
        mIsAppFacebookInstalled = false;
        mIsAppInstagramInstalled = false;
        mIsAppTwitterInstalled = false;
        mIsAppPinterestInstalled = false;

        if (mLauncherActivities != null) {
            for (ResolveInfo resolveInfo : mLauncherActivities) {
                if (Constants.PACKAGE_NAME_FACEBOOK.equals(resolveInfo.activityInfo.packageName)) {
                    mIsAppFacebookInstalled = true;
                } else if (Constants.PACKAGE_NAME_TWITTER.equals(resolveInfo.activityInfo.packageName)) {
                    mIsAppTwitterInstalled = true;
                } else if (Constants.PACKAGE_NAME_PINTEREST.equals(resolveInfo.activityInfo.packageName)) {
                    mIsAppPinterestInstalled = true;
                } else if (Constants.PACKAGE_NAME_INSTAGRAM.equals(resolveInfo.activityInfo.packageName)) {
                    mIsAppInstagramInstalled = true;
                }
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Every option starts enabled, and the owner's site options can only switch items off.
     * Download is disabled only when its option equals the TRUE constant; each share option only
     * when it equals the FALSE constant. A missing option or any other value leaves the item
     * enabled.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        boolean enableDownloads = true;
        boolean enableShareFacebook = true;
        boolean enableShareTwitter = true;
        boolean enableSharePinterest = true;
        boolean enableShareInstagram = true;

        MenuItem download = menu.findItem(R.id.menu_download);
        MenuItem shareFacebook = menu.findItem(R.id.menu_share_facebook);
        MenuItem shareInstagram = menu.findItem(R.id.menu_share_instagram);
        MenuItem sharePinterest = menu.findItem(R.id.menu_share_pinterest);
        MenuItem shareTwitter = menu.findItem(R.id.menu_share_twitter);

        // Check if we have user and site option
        if (mUser != null && mUser.getSiteOptions() != null) {
            UserWithOptions.SiteOption[] siteOptions = mUser.getSiteOptions();
            for (UserWithOptions.SiteOption option : siteOptions) {
                if (Constants.SITE_OPTIONS_CLIENT_APP_DISABLE_DOWNLOADS.equals(option.getName())) {
                    if (Constants.SITE_OPTIONS_TRUE.equals(option.getValue())) {
                        enableDownloads = false;
                    }
                } else if (Constants.SITE_OPTIONS_CLIENT_APP_FACEBOOK.equals(option.getName())) {
                    if (Constants.SITE_OPTIONS_FALSE.equals(option.getValue())) {
                        enableShareFacebook = false;
                    }
                } else if (Constants.SITE_OPTIONS_CLIENT_APP_INSTAGRAM.equals(option.getName())) {
                    if (Constants.SITE_OPTIONS_FALSE.equals(option.getValue())) {
                        enableShareInstagram = false;
                    }
                } else if (Constants.SITE_OPTIONS_CLIENT_APP_TWITTER.equals(option.getName())) {
                    if (Constants.SITE_OPTIONS_FALSE.equals(option.getValue())) {
                        enableShareTwitter = false;
                    }
                } else if (Constants.SITE_OPTIONS_CLIENT_APP_PINTEREST.equals(option.getName())) {
                    if (Constants.SITE_OPTIONS_FALSE.equals(option.getValue())) {
                        enableSharePinterest = false;
                    }
                }
            }
        }
        // A social item needs its app installed, the site not disabling it and the image loaded.
        // Example: Facebook installed and no site option, but the image still loading, gives
        // hidden; onImageLoadSuccess invalidates the menu and it appears.
        download.setVisible(enableDownloads);
        shareFacebook.setVisible(mIsAppFacebookInstalled && enableShareFacebook && mIsImageLoaded);
        shareInstagram.setVisible(mIsAppInstagramInstalled && enableShareInstagram && mIsImageLoaded);
        sharePinterest.setVisible(mIsAppPinterestInstalled && enableSharePinterest && mIsImageLoaded);
        shareTwitter.setVisible(mIsAppTwitterInstalled && enableShareTwitter && mIsImageLoaded);
    }

    /**
     * Each known id runs its handler and reports the event consumed; any other id returns false so
     * the activity or other fragments can handle it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.menu_info) {
            onMenuInfo();
            return true;
        } else if (item.getItemId() == R.id.menu_download) {
            onMenuDownload();
            return true;
        } else if (item.getItemId() == R.id.menu_share_facebook) {
            onMenuShareFacebook();
            return true;
        } else if (item.getItemId() == R.id.menu_share_twitter) {
            onMenuShareTwitter();
            return true;
        } else if (item.getItemId() == R.id.menu_share_pinterest) {
            onMenuSharePinterest();
            return true;
        } else if (item.getItemId() == R.id.menu_share_instagram) {
            onMenuShareInstagram();
            return true;
        } else if (item.getItemId() == R.id.menu_share_email) {
            onMenuShareEmail();
            return true;
        } else if (item.getItemId() == R.id.menu_favorites) {
            onMenuFavorites();
            return true;
        }
        return false;
    }

    private void onMenuFavorites() {
        showFavoritesActivity();
    }

    /**
     * Instagram and Pinterest get the intent carrying the image file URI. The file is written only
     * after getSharingIntent, because that call sets mShareFile.
     */
    private void onMenuShareInstagram() {
        Intent sharingIntent = getSharingIntent();

        // No intent without a current object: nothing to share.
        if (sharingIntent == null) {
            return;
        }

        sharingIntent.setPackage(Constants.PACKAGE_NAME_INSTAGRAM);

        checkSaveShareFile();


        // Verify that the intent will resolve to an activity
        if (sharingIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(sharingIntent);
        }
    }

    private void onMenuSharePinterest() {
        Intent sharingIntent = getSharingIntent();

        if (sharingIntent == null) {
            return;
        }

        sharingIntent.setPackage(Constants.PACKAGE_NAME_PINTEREST);

        checkSaveShareFile();

        // Verify that the intent will resolve to an activity
        if (sharingIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(sharingIntent);
        }
    }

    /**
     * Twitter and Facebook get the intent without the file. checkSaveShareFile still acts on
     * whatever mShareFile an earlier getSharingIntent call set; with none set it returns false and
     * writes nothing.
     */
    private void onMenuShareTwitter() {
        Intent sharingIntent = getSharingIntentWithoutFile();

        // No intent without a current object: nothing to share.
        if (sharingIntent == null) {
            return;
        }

        sharingIntent.setPackage(Constants.PACKAGE_NAME_TWITTER);

        checkSaveShareFile();

        // Verify that the intent will resolve to an activity
        if (sharingIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(sharingIntent);
        }
    }

    private void onMenuShareFacebook() {
        Intent sharingIntent = getSharingIntentWithoutFile();

        if (sharingIntent == null) {
            return;
        }

        sharingIntent.setPackage(Constants.PACKAGE_NAME_FACEBOOK);

        checkSaveShareFile();

        // Verify that the intent will resolve to an activity
        if (sharingIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(sharingIntent);
        }
    }

    /**
     * Sends the photo title and page URL by email; the other two arguments are passed as null.
     */
    private void onMenuShareEmail() {
        ContentSharer.sendEmail(getActivity(), null, mPhoto.getTitle(), mPhoto.getPageUrl(), null);
    }

    /**
     * Check if share file was saved before need to be called after getSharingIntent call
     */
    private boolean checkSaveShareFile() {
        // If we have share file and we have bitmap and file does not exits yet
        if (mShareFile != null) {
            if (!mShareFile.exists()) {
                Drawable drawable = mImageViewPhoto.getDrawable();

                if (drawable != null) {
                    Bitmap bitmap = null;
                    boolean recycle = false;
                    FileOutputStream out = null;

                    try {
                        // A BitmapDrawable's own bitmap is compressed directly and not recycled,
                        // since the view still shows it. Any other drawable is drawn into a new
                        // ARGB_8888 bitmap of its intrinsic size, and only that copy is recycled
                        // afterwards.
                        if (drawable instanceof BitmapDrawable) {
                            bitmap = ((BitmapDrawable) drawable).getBitmap();
                        } else {
                            // If the drawable has no intrinsic size, its width or height is -1 and
                            // createBitmap throws; the catch below logs that and returns false.
                            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            drawable.draw(canvas);
                            recycle = true;
                        }


                        out = new FileOutputStream(mShareFile);
                        // Writes JPEG at quality 90 into the share file; the finally block closes
                        // the stream on success and failure alike.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

                        if (recycle) {
                            bitmap.recycle();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                        return false;
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }

                    return true;
                }
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds the intent from the photo and the provider's current object only, with no file URI;
     * mDataProvider must already be set.
     */
    private Intent getSharingIntentWithoutFile() {
        return ContentSharer.getSharingIntent(mPhoto, mDataProvider.getZenfolioObject(), getActivity());
    }

    /**
     * Resolves the share file as images/<photo file name> under the app files folder and creates
     * the folder if needed. A name that resolves outside it is dropped, leaving a text-only
     * intent. Otherwise the file gets a FileProvider content URI with read grants to the four
     * social packages. Without a provider or a current object the result is null.
     */
    private Intent getSharingIntent() {
        Intent result = null;

        if (mDataProvider != null) {
            File sharedImagesDir = new File(getContext().getFilesDir(), "images");
            sharedImagesDir.mkdirs();

            File imageFile = new File(sharedImagesDir, mPhoto.getFileName());

            if (!isInsideDirectory(sharedImagesDir, imageFile)) {
                imageFile = null;
            }

            Uri imageFileUri = null;

            if (imageFile != null) {
                // The URI can be granted before the file exists; checkSaveShareFile writes the
                // bitmap to that path only when a share item is used.
                imageFileUri = FileProvider.getUriForFile(getContext(), getString(R.string.file_provider_authority), imageFile);

                getContext().grantUriPermission(Constants.PACKAGE_NAME_FACEBOOK, imageFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getContext().grantUriPermission(Constants.PACKAGE_NAME_PINTEREST, imageFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getContext().grantUriPermission(Constants.PACKAGE_NAME_INSTAGRAM, imageFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getContext().grantUriPermission(Constants.PACKAGE_NAME_TWITTER, imageFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // Overwritten on every call, so it becomes null when the file name was rejected, and
            // checkSaveShareFile then writes nothing.
            mShareFile = imageFile;

            ZenfolioObject object = mDataProvider.getZenfolioObject();

            if (object != null) {
                // We have PhotoSet
                if (object instanceof PhotoSet) {
                    PhotoSet photoSet = (PhotoSet) object;

                    if (imageFile != null) {
                        result = ContentSharer.getSharingIntent(mPhoto, photoSet, imageFileUri, getActivity());
                    } else {
                        result = ContentSharer.getSharingIntent(mPhoto, photoSet, getActivity());
                    }

                } else {
                    if (imageFile != null) {
                        result = ContentSharer.getSharingIntent(mPhoto, imageFileUri, getActivity());
                    } else {
                        result = ContentSharer.getSharingIntent(mPhoto, getActivity());
                    }
                }
            }
        }

        // Also lets whichever activity receives the intent read the content URI, in addition to
        // the per-package grants above. Without a provider or a current object there is no
        // intent.
        if (result != null) {
            result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        return result;
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before comparing. The appended
     * separator stops a sibling such as images2 from matching the images prefix. Example: file
     * name ../other.jpg resolves to files/other.jpg, which does not start with files/images/, so
     * false. An IOException also counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds a sharing intent from the best available downloaded file of the photo.
     */
    private void onMenuShare() {
        // Checks the download file for each type from FULL_SIZE down to MEDIUM and stops at the
        // first that exists. If none exists, file holds the last candidate or null, and the exists
        // check below falls back to the URI-less intent. Only PhotoSet objects are handled.
        if (mShareActionProvider != null && mDataProvider != null) {

            ThumbnailType[] types = {ThumbnailType.FULL_SIZE, ThumbnailType.XX_LARGE, ThumbnailType.X_LARGE, ThumbnailType.LARGE, ThumbnailType.MEDIUM};

            // Try to get file as best as available
            File file = null;

            for (ThumbnailType option : types) {
                file = mImageLoader.getDownloadFile(mDataProvider.getTitle(), mPhoto, option);
                if (file != null && file.exists()) {
                    break;
                }
            }

            ZenfolioObject object = mDataProvider.getZenfolioObject();

            if (object != null && object instanceof PhotoSet) {
                PhotoSet photoSet = (PhotoSet) object;

                if (file != null && file.exists()) {
                    Uri uri = FileProvider.getUriForFile(getContext(), getString(R.string.file_provider_authority), file);

                    getContext().grantUriPermission(Constants.PACKAGE_NAME_FACEBOOK, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    getContext().grantUriPermission(Constants.PACKAGE_NAME_PINTEREST, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    getContext().grantUriPermission(Constants.PACKAGE_NAME_INSTAGRAM, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    getContext().grantUriPermission(Constants.PACKAGE_NAME_TWITTER, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    ContentSharer.getSharingIntent(mPhoto, photoSet, uri, getActivity());
                } else {
                    ContentSharer.getSharingIntent(mPhoto, photoSet, getActivity());
                }
            }
        }
    }

    /**
     * Opens the info screen by photo id, and only while attached, so getBaseActivity has a host.
     */
    private void onMenuInfo() {
        if (isAdded()) {
            getBaseActivity().showPhotoInfoActivity(mPhoto.getId());
        }
    }

    /**
     * Leaves access checks, confirmation and download to the activity, passing the set's access
     * descriptor, its object and this photo; both listener callbacks do nothing here.
     */
    private void onMenuDownload() {
        getBaseActivity().checkACThenAskAndDownloadPhotos(mDataProvider.getAccessDescriptor(),
                mDataProvider.getZenfolioObject(),
                new BaseMomentsActivity.OnDownloadPhotosConfirmListener() {
                    @Override
                    public void onDownloadPhotosConfirmed() {

                    }

                    @Override
                    public void onDownloadPhotosCancelled() {

                    }
                },
                mPhoto);
    }

    /**
     * Acts only when the share provider exists and is visible, and hands it whatever
     * getSharingIntent returns, null included.
     */
    private void setSharingIntent() {
        if (mShareActionProvider != null && mShareActionProvider.isVisible()) {
            Intent intent = getSharingIntent();

            if (intent != null) {
                mShareActionProvider.setShareIntent(intent);
            } else {
                mShareActionProvider.setShareIntent(intent);
            }
        }
    }

    /**
     * Set update events need no action in this fragment.
     */
    @Override
    public void onPhotoSetUpdateStarted(long id) {

    }

    @Override
    public void onPhotoSetUpdateSuccess(long id, boolean hasChanges) {

    }

    @Override
    public void onPhotoSetUpdateProgress(long id) {

    }

    @Override
    public void onPhotoSetUpdateError(long id, ErrorCode errorCode) {

    }

    @Override
    public void onUserInfoProviderStarted(String loginName) {
    }

    /**
     * Ignores reports for any login other than the photo owner's, compared case-insensitively. A
     * match keeps the user and invalidates the menu so onPrepareOptionsMenu applies its site
     * options.
     */
    @Override
    public void onUserInfoProviderSuccess(UserWithOptions userWithOptions) {
        // We got user object
        if (mPhoto != null && mPhoto.getOwner().equalsIgnoreCase(userWithOptions.getLoginName())) {
            mUser = userWithOptions;

            if (getActivity() != null && isAdded()) {
                getActivity().supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Same matching as the success callback, with an extra null check on the owner, so partial
     * user data can update the menu early.
     */
    @Override
    public void onUserInfoProviderProgress(UserWithOptions userWithOptions) {
        if (mPhoto != null && mPhoto.getOwner() != null && mPhoto.getOwner().equalsIgnoreCase(userWithOptions.getLoginName())) {
            mUser = userWithOptions;

            if (getActivity() != null && isAdded()) {
                getActivity().supportInvalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onUserInfoProviderError(String loginName) {

    }

    @Override
    public void onPhotoUpdateStarted(long photoId) {

    }

    /**
     * Rebinds only for the same photo id and a strictly higher information level by enum ordinal.
     * A photo whose current level is null is never replaced here. Example: current level Level1
     * and update Full, assuming Full comes later in the enum, gives setPhoto(photo).
     */
    @Override
    public void onPhotoUpdateSuccess(Photo photo, InformationLevel informationLevel) {
        if (mPhoto != null && mPhoto.getId() == photo.getId() && mPhoto.getInformationLevel() != null && mPhoto.getInformationLevel().ordinal() < informationLevel.ordinal()) {
            setPhoto(photo);
        }
    }

    /**
     * Shows a toast only when the failed load was for this fragment's photo id.
     */
    @Override
    public void onPhotoUpdateError(long photoId) {
        if (mPhoto.getId() == photoId) {
            showToast(getActivity(), R.string.loading_of_photo_metadata_failed_, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Visibility is set before the fade starts, so the overlay is already visible while it fades
     * in; the hide variant is already gone while fading out.
     */
    public void showAnimateDetails() {
        mViewPhotoDetails.setVisibility(View.VISIBLE);
        mViewPhotoDetails.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
    }

    public void hideAnimateDetails() {
        mViewPhotoDetails.setVisibility(View.GONE);
        mViewPhotoDetails.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
    }

    public void hideDetails() {
        mViewPhotoDetails.setVisibility(View.GONE);
    }

    /**
     * Returns the int position widened to long; it stays -1 if neither saved state nor arguments
     * provided one.
     */
    public long getPhotoPosition() {
        return mPhotoPosition;
    }

    /**
     * Interface with information to provide
     */
    public interface PhotoViewFragmentDataProvider {
        /**
         * Host contract, read once in onActivityCreated; a host that does not implement it leaves
         * the fragment without providers or a loaded photo.
         */
        ImageLoader getImageLoader();

        PhotoSetProvider getPhotoSetProvider();

        UserInfoProvider getUserInfoProvider();

        PhotoProvider getPhotoProvider();

        /**
         * Must return a non-null photo for the given position, because initialize reads its owner
         * and setPhoto reads its flags at once.
         */
        Photo getPhoto(int position);

        /**
         * Called from the share provider listener installed in onCreateOptionsMenu whenever the
         * share chooser UI is shown or hidden.
         */
        void onShareActionProviderUIVisibilityChange(boolean isVisible);

        /**
         * onCreateOptionsMenu scans this list for the four social package names; a null list
         * leaves all of them marked as not installed.
         */
        List<ResolveInfo> getAllLauncherActivities();

        FavoritesProvider getFavoriteProvider();
    }
}
