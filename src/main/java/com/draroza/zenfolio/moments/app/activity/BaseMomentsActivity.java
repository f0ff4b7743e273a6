/*
 * Shared behaviour of the app's main screens, built on BaseActivity's passcode gate and font. On
 * create, it applies the stored light or dark theme, then registers with the application's auth
 * and favourites providers, whose callbacks it implements mostly as empty hooks. Opening content
 * follows a fixed order: first a locked password realm is unlocked, then a required visitor
 * registration is collected, and only then is the target screen started. Each step re-enters
 * showGroupElementWithAuthentication until no step applies. Favourite changes made before the
 * client signs in are held in two fields and replayed when AuthActivity returns. Network work runs
 * as tasks on the application's executor, and results arrive in listener callbacks.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.model.dto.AccessMask;
import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoKey;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.SignIn;
import com.draroza.zenfolio.model.dto.SignInData;
import com.draroza.zenfolio.model.dto.User;
import com.draroza.zenfolio.model.dto.UserWithOptions;
import com.draroza.zenfolio.model.dto.VideoPlaybackMode;
import com.draroza.zenfolio.model.dto.ZenfolioObject;
import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.core.AuthProvider;
import com.draroza.zenfolio.moments.app.core.Constants;
import com.draroza.zenfolio.moments.app.core.DialogHelper;
import com.draroza.zenfolio.moments.app.core.FavoritesProvider;
import com.draroza.zenfolio.moments.app.core.FavoritesSetProvider;
import com.draroza.zenfolio.moments.app.core.MomentsProvider;
import com.draroza.zenfolio.moments.app.core.PhotoSetProvider;
import com.draroza.zenfolio.moments.app.dialog.DownloadOriginalsEnterPasswordDialog;
import com.draroza.zenfolio.moments.app.dialog.GroupEnterPasswordDialog;
import com.draroza.zenfolio.moments.app.dialog.GroupExpiredDialog;
import com.draroza.zenfolio.moments.app.dialog.GroupSignInDialog;
import com.draroza.zenfolio.moments.app.fragment.BaseMomentsFragment;
import com.draroza.zenfolio.moments.app.task.GetDownloadOriginalKeyTask;
import com.draroza.zenfolio.moments.app.task.GetVideoPlaybackUrlTask;
import com.draroza.zenfolio.moments.app.task.KeyringAddKeyPlainTask;
import com.draroza.zenfolio.moments.app.task.KeyringGetUnlockedRealmsTask;
import com.draroza.zenfolio.moments.app.task.LoadGroupHierarchyTask;
import com.draroza.zenfolio.moments.app.task.SignInTask;
import com.draroza.zenfolio.moments.app.util.ContentSharer;
import com.draroza.zenfolio.moments.app.util.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of the app's main screens: theme, toolbar, system UI, the access flows (realm passwords,
 * visitor registration, client sign-in) and the actions that open the other screens.
 */
public class BaseMomentsActivity extends BaseActivity implements AuthProvider.OnAuthProviderListener,
        FavoritesProvider.OnFavoriteProviderListener {

    /**
     * Request code passed to startActivityForResult for AuthActivity; onActivityResult acts only
     * on results carrying this code.
     */
    private static final int REQUEST_AUTHENTICATION = 1;

    /**
     * Receives exactly one of its two calls per dialog flow. On success it is called after the
     * downloads were submitted, and on cancel it is called when the user declines a dialog. A
     * failed key request calls neither, and the password dialog stays open.
     */
    public interface OnDownloadPhotosConfirmListener {
        void onDownloadPhotosConfirmed();

        void onDownloadPhotosCancelled();
    }

    /**
     * In the code shown here, success always passes true, both when the realm was already open and
     * when it was just unlocked.
     */
    public interface OnObjectAuthenticationListener {
        void onObjectAuthenticationSuccess(ZenfolioObject object, boolean success);

        void onObjectAuthenticationError(ZenfolioObject object);
    }

    public enum GroupType {
        PHOTOSET,
        GROUP
    }

    /**
     * Taken from the application, so every screen shares the same provider. This activity is one
     * of its registered listeners between onCreate and onDestroy.
     */
    protected FavoritesProvider mFavoriteProvider;

    private AuthProvider mAuthProvider;

    /**
     * Read by hideSystemUI to decide whether to add the sticky immersive flag; it has no effect
     * until hideSystemUI is called again.
     */
    private boolean mImmersiveMode;

    /** Favourite changes waiting for the client to sign in. */
    private List<Photo> mPendingFavoritesToAdd;
    /**
     * Set and cleared together with mPendingFavoritesToAdd. Either may be null, meaning there is
     * nothing to apply on that side.
     */
    private List<Photo> mPendingFavoritesToRemove;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Config config = getMyApplication().getConfig();
        // The theme must be set before super.onCreate so that views inflated afterwards use it.
        // checkUpdateTheme relies on this line by storing a new theme and calling recreate.
        setTheme(config.getAppTheme() == Config.AppTheme.DARK ? R.style.AppThemeDark : R.style.AppTheme);
        super.onCreate(savedInstanceState);

        mAuthProvider = getMyApplication().getAuthProvider();
        // Paired with the unregister calls in onDestroy. Without those calls the shared providers
        // would keep calling back into a destroyed activity.
        mAuthProvider.registerOnUpdateListener(this);
        mFavoriteProvider = getMyApplication().getFavoriteProvider();
        mFavoriteProvider.registerOnUpdateListener(this);
    }

    @Override
    protected void onDestroy() {
        mAuthProvider.unregisterOnUpdateListener(this);
        mFavoriteProvider.unregisterOnUpdateListener(this);
        super.onDestroy();
    }

    // ------------------------------------------------------------------------------------------------
    // Toolbar, titles, system UI
    // ------------------------------------------------------------------------------------------------

    public Toolbar setupToolbarAsActionBar(int toolbarId) {
        // Assumes the view with this id is a Toolbar; any other view type fails with a
        // ClassCastException.
        Toolbar toolbar = (Toolbar) findViewById(toolbarId);
        setSupportActionBar(toolbar);
        return toolbar;
    }

    public void setImmersiveMode(boolean immersiveMode) {
        mImmersiveMode = immersiveMode;
    }

    public void hideSystemUI() {
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // The sticky immersive flag exists only from KitKat, so older devices get fullscreen
        // without navigation and without it. For example, with immersive mode on and a KitKat or
        // later device, all three flags are ORed together.
        if (mImmersiveMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    public void showSystemUI() {
        // Clears every system UI flag at once, including any set by hideSystemUI.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public void setActionBarTitle(int resId) {
        setActionBarTitle(getString(resId));
    }

    public void setActionBarTitle(CharSequence title) {
        ActionBar actionBar = getSupportActionBar();
        // There is no action bar until setupToolbarAsActionBar or the theme provides one, and in
        // that case the title is silently dropped.
        if (actionBar != null) {
            actionBar.setTitle(createCustomFontText(title));
        }
    }

    public void setActionBarSubtitle(int resId) {
        setActionBarSubtitle(getString(resId));
    }

    public void setActionBarSubtitle(CharSequence subtitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(createCustomFontText(subtitle));
        }
    }

    public void showSnackBar(CharSequence message, int duration) {
        // Anchored on the content root so the snackbar works on any screen that uses this base
        // class.
        Snackbar.make(findViewById(android.R.id.content), createCustomFontText(message), duration).show();
    }

    /**
     * Lets the shown fragments update what they show.
     */
    protected void onUpdateView() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            // Skips fragments that are not added, because they have no host to update against.
            if (fragment instanceof BaseMomentsFragment && fragment.isAdded()) {
                ((BaseMomentsFragment) fragment).onUpdateView();
            }
        }
    }

    /**
     * Up navigation: leaves the screen.
     */
    protected void onMenuHome() {
        finish();
    }

    // ------------------------------------------------------------------------------------------------
    // Theme and authentication
    // ------------------------------------------------------------------------------------------------

    /**
     * Applies the photographer's client-app-theme site option. When it differs from the current
     * theme, the theme is stored and the screen recreated; true tells the caller to stop.
     */
    public boolean checkUpdateTheme(String photographerLogin) {
        final Config config = getMyApplication().getConfig();
        // Starts as LIGHT, so it remains LIGHT when the photographer's info is not cached yet or
        // has no matching option; a dark screen is then switched back to light.
        Config.AppTheme theme = Config.AppTheme.LIGHT;
        UserWithOptions user = getMyApplication().getUserInfoProvider().peekUserInfo(photographerLogin);
        if (user != null && user.getSiteOptions() != null) {
            for (UserWithOptions.SiteOption option : user.getSiteOptions()) {
                // Both strings must match. Given the option client-app-theme with value dark, the
                // result is DARK; any other value for that name leaves it LIGHT.
                if (Constants.SITE_OPTIONS_CLIENT_APP_THEME.equals(option.getName())
                        && Constants.SITE_OPTIONS_DARK.equals(option.getValue())) {
                    theme = Config.AppTheme.DARK;
                }
            }
        }
        if (theme != config.getAppTheme()) {
            config.setAppTheme(theme);
            // recreate runs onCreate again, which reads the theme just stored and applies it
            // before inflating. Callers must stop their own setup when this returns true.
            recreate();
            return true;
        }
        return false;
    }

    /**
     * Gets a visitor token when there is none; onZenfolioAuthenticationCompleted follows.
     */
    public void checkAuthentication() {
        // An empty or null token triggers authentication, whose provider callbacks below call
        // onZenfolioAuthenticationCompleted. Otherwise completion is signalled at once,
        // synchronously.
        if (TextUtils.isEmpty(mAuthProvider.getVisitorAuthToken())) {
            mAuthProvider.authenticateVisitor();
        } else {
            onZenfolioAuthenticationCompleted();
        }
    }

    /**
     * Empty hook that subclasses override to start loading once a visitor token exists or its
     * request has ended.
     */
    protected void onZenfolioAuthenticationCompleted() {
    }

    /**
     * Makes the client signed in at this photographer the one whose token the requests carry.
     */
    public void setAuthentication(String photographerLogin) {
        // Stored in the config, so it outlives this screen and applies to later requests.
        getMyApplication().getConfig().setZenfolioAuthPhotographerLogin(photographerLogin);
    }

    public void showAuthActivity(String photographerLogin, Bundle extras) {
        Intent intent = new Intent(this, AuthActivity.class);
        intent.putExtra(AuthActivity.PHOTOGRAPHER_LOGIN, photographerLogin);
        // extras is passed through as is and may be null, as it is when setFavoritePhotos starts
        // sign-in.
        intent.putExtra(AuthActivity.EXTRAS_PARAM, extras);
        startActivityForResult(intent, REQUEST_AUTHENTICATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sign-in, or one that returns no data, leaves the pending favourites in place
        // and changes nothing.
        if (requestCode == REQUEST_AUTHENTICATION && resultCode == RESULT_OK && data != null) {
            // The order matters: the client's login is set first so that the completion hook and
            // the favourites replay both run as the signed-in client.
            setAuthentication(data.getStringExtra(AuthActivity.RESULT_PHOTOGRAPHER_LOGIN));
            onZenfolioAuthenticationCompleted();
            if (mPendingFavoritesToAdd != null || mPendingFavoritesToRemove != null) {
                // setFavoritePhotos checks the sign-in again and clears both pending lists once it
                // proceeds. If sign-in still fails, it parks the lists and opens AuthActivity
                // again.
                setFavoritePhotos(mPendingFavoritesToAdd, mPendingFavoritesToRemove);
            }
            // Lets visible fragments redraw to match the new signed-in state.
            onUpdateView();
        }
    }

    // ------------------------------------------------------------------------------------------------
    // Access: realm passwords, visitor registration, expiry
    // ------------------------------------------------------------------------------------------------

    private boolean isRealmLocked(AccessDescriptor accessDescriptor) {
        // Only the Password access type can be locked. A null descriptor, or any other access
        // type, counts as open, as does a realm whose id the group model already lists as
        // unlocked.
        return accessDescriptor != null && accessDescriptor.getAccessType() == AccessType.Password
                && !getMyApplication().getGroupModel().getUnlockedRealms().contains(accessDescriptor.getRealmId());
    }

    /**
     * Asks for the realm's password; the keyring it unlocks is stored and the model learns the
     * unlocked realms before onUnlocked runs. onFailed runs on a wrong password or cancel.
     */
    private void unlockRealm(ZenfolioObject object, final AccessDescriptor accessDescriptor, final Runnable onUnlocked, final Runnable onFailed) {
        new GroupEnterPasswordDialog(this, object, accessDescriptor, new GroupEnterPasswordDialog.OnGroupEnterPasswordDialogListener() {
            @Override
            public void onOkClicked(String providedPassword) {
                // Adds the typed password for this realm to the visitor's current keyring on the
                // server. The task's listener receives the updated keyring.
                getMyApplication().getTaskExecutor().submit(new KeyringAddKeyPlainTask(getMyApplication().getZenfolioClient(),
                        mAuthProvider.getVisitorKeyring(), accessDescriptor.getRealmId(), providedPassword,
                        new KeyringAddKeyPlainTask.OnKeyringAddKeyPlainTaskListener() {
                            @Override
                            public void onKeyringAddKeyPlainStarted(String keyring, long realmId, String password) {
                            }

                            @Override
                            public void onKeyringAddKeyPlainSuccess(String keyring) {
                                // Saved before reloading the realms, so the keyring stored for
                                // later requests already contains the new key.
                                mAuthProvider.saveZenfolioVisitorKeyring(keyring);
                                // The model only learns which realms are open from the server, so
                                // onUnlocked waits for that list to load.
                                loadUnlockedRealms(keyring, onUnlocked, onFailed);
                            }

                            @Override
                            public void onKeyringAddKeyPlainFail(ErrorCode errorCode, String errorMessage) {
                                // A failure with no message shows nothing, but the flow still ends
                                // through onFailed.
                                if (errorMessage != null) {
                                    showSnackBar(errorMessage, Snackbar.LENGTH_LONG);
                                }
                                onFailed.run();
                            }
                        }));
            }

            @Override
            public void onCancelClicked() {
                // Cancel is reported the same way as a wrong password.
                onFailed.run();
            }
        }).show();
    }

    private void loadUnlockedRealms(String keyring, final Runnable onUnlocked, final Runnable onFailed) {
        getMyApplication().getTaskExecutor().submit(new KeyringGetUnlockedRealmsTask(getMyApplication().getZenfolioClient(), keyring,
                new KeyringGetUnlockedRealmsTask.OnKeyringGetUnlockedRealmsTaskListener() {
                    @Override
                    public void onKeyringGetUnlockedRealmsStarted(String keyring) {
                    }

                    @Override
                    public void onKeyringGetUnlockedRealmsSuccess(Long[] result) {
                        // Replaces the model's whole list with the server's list. The array is
                        // copied into an ArrayList because Arrays.asList returns a fixed-size
                        // view.
                        getMyApplication().getGroupModel().setUnlockedRealms(new ArrayList<Long>(Arrays.asList(result)));
                        onUnlocked.run();
                    }

                    @Override
                    public void onKeyringGetUnlockedRealmsFail(com.draroza.zenfolio.model.dto.Error error) {
                        // A failure here runs onFailed even though the keyring was already saved,
                        // so a retry can start from the stored keyring.
                        onFailed.run();
                    }
                }));
    }

    /**
     * Opens a folder or gallery once its realm is unlocked and the visitor has registered where
     * the element asks for it. onUnlocked runs after a password unlocked the element's realm.
     */
    public void showGroupElementWithAuthentication(final GroupElement groupElement, final Runnable onUnlocked) {
        // For a locked element, the method unlocks the realm and then calls itself again. The
        // second pass finds the realm open and moves on to the registration check and then to
        // opening the screen.
        if (isRealmLocked(groupElement.getAccessDescriptor())) {
            unlockRealm(groupElement, groupElement.getAccessDescriptor(), new Runnable() {
                @Override
                public void run() {
                    // Runs before the re-entry, so the caller can refresh its state before the
                    // next screen opens.
                    if (onUnlocked != null) {
                        onUnlocked.run();
                    }
                    showGroupElementWithAuthentication(groupElement, onUnlocked);
                }
            }, new Runnable() {
                @Override
                public void run() {
                }
            });
            return;
        }
        final SignIn signIn = groupElement.getSignIn();
        // Asks again when the model has no record for this form's id at its current change number.
        // For example, a registration recorded at change number 1 does not count once the form
        // reports 2.
        if (signIn != null && !getMyApplication().getGroupModel().hasSignIn(signIn.getId(), signIn.getChangeNumber())) {
            new GroupSignInDialog(this, signIn, new GroupSignInDialog.OnGroupSignInDialogListener() {
                @Override
                public void onOkClicked(final Dialog dialog, SignInData signInData) {
                    getMyApplication().getTaskExecutor().submit(new SignInTask(getMyApplication().getZenfolioClient(), groupElement, signInData,
                            new SignInTask.OnSignInListener() {
                                @Override
                                public void onSignInStarted(GroupElement element) {
                                }

                                @Override
                                public void onSignInSuccess(GroupElement element, SignIn result) {
                                    // Dismissed only on success. A failed request leaves the
                                    // dialog and its input open so the visitor can retry.
                                    dialog.dismiss();
                                    // Recorded under the element's id, then the method re-enters
                                    // the check, which opens the element once the model reports
                                    // the registration.
                                    getMyApplication().getGroupModel().addSignIn(element.getId(), result);
                                    showGroupElementWithAuthentication(groupElement, onUnlocked);
                                }

                                @Override
                                public void onSignInFail() {
                                    showSnackBar(getString(R.string.loading_error_label), Snackbar.LENGTH_LONG);
                                }
                            }));
                }

                @Override
                public void onCancelClicked(Dialog dialog) {
                    dialog.dismiss();
                }
            }).show();
            return;
        }
        // Only photo sets and groups open a screen; any other GroupElement type does nothing here.
        if (groupElement instanceof PhotoSet) {
            Intent intent = new Intent(this, PhotoSetActivity.class);
            intent.putExtra(PhotoSetActivity.GROUP_ID, groupElement.getId());
            intent.putExtra(PhotoSetActivity.USERNAME, groupElement.getOwner());
            startActivity(intent);
        } else if (groupElement instanceof Group) {
            Intent intent = new Intent(this, GroupActivity.class);
            intent.putExtra(GroupActivity.GROUP_ID, groupElement.getId());
            intent.putExtra(GroupActivity.USERNAME, groupElement.getOwner());
            startActivity(intent);
        }
    }

    /**
     * The password flow for one object (a photo) whose realm is locked.
     */
    public void showObjectWithAuthentication(AccessDescriptor accessDescriptor, final ZenfolioObject object, final OnObjectAuthenticationListener listener) {
        if (!isRealmLocked(accessDescriptor)) {
            // When nothing is locked, the listener is called synchronously, before this method
            // returns.
            listener.onObjectAuthenticationSuccess(object, true);
            return;
        }
        unlockRealm(object, accessDescriptor, new Runnable() {
            @Override
            public void run() {
                listener.onObjectAuthenticationSuccess(object, true);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onObjectAuthenticationError(object);
            }
        });
    }

    /**
     * Tells the visitor when a folder or gallery expires or has expired; "e-mail" writes to its
     * photographer.
     */
    public void checkGroupExpirationShowMessage(ZenfolioObject object) {
        if (!(object instanceof GroupElement)) {
            return;
        }
        final GroupElement groupElement = (GroupElement) object;
        final AccessDescriptor accessDescriptor = groupElement.getAccessDescriptor();
        // Does nothing when there is no expiry value. Otherwise the dialog is shown whatever the
        // date is.
        if (accessDescriptor == null || accessDescriptor.getExpiresOn() == null || accessDescriptor.getExpiresOn().getValue() == null) {
            return;
        }
        new GroupExpiredDialog(this, groupElement, new DialogHelper.OnDialogClickListener() {
            @Override
            public void onYesClicked() {
                // Uses only the cached user. When the owner is not cached, the email is started
                // without a recipient.
                User user = getMyApplication().getUserInfoProvider().peekUserInfo(groupElement.getOwner());
                // The subject is the element's title and the body is empty.
                sendEmail(user != null ? getUserEmailAddress(user) : null, groupElement.getTitle(), "");
            }

            @Override
            public void onNeutralClicked() {
            }

            @Override
            public void onNoClicked() {
            }
        }).show();
    }

    // ------------------------------------------------------------------------------------------------
    // Photos: viewing, video, details, cache, downloads, favourites, sharing
    // ------------------------------------------------------------------------------------------------

    public void showPhoto(String photographerLogin, String clientLogin, PhotoSetProvider photoSetProvider, Photo photo, int position,
                          boolean slideShow, View sharedView) {
        Intent intent = new Intent(this, PhotoSetPagerActivity.class);
        intent.putExtra(PhotoSetPagerActivity.PHOTOGRAPHER_LOGIN, photographerLogin);
        intent.putExtra(PhotoSetPagerActivity.CLIENT_LOGIN, clientLogin);
        intent.putExtra(PhotoSetPagerActivity.SET_ID, photoSetProvider.getId());
        // The set type is chosen from the provider's class, so the pager knows whether the id
        // names a favourites set or a photo set.
        intent.putExtra(PhotoSetPagerActivity.SET_TYPE, photoSetProvider instanceof FavoritesSetProvider
                ? PhotoSetPagerActivity.SetType.FAVORITES_SET : PhotoSetPagerActivity.SetType.PHOTO_SET);
        intent.putExtra(PhotoSetPagerActivity.PHOTO_GROUP_ITEM_POSITION, position);
        intent.putExtra(PhotoSetPagerActivity.SLIDESHOW, slideShow);
        if (sharedView != null) {
            // The transition name "photo" must match the one on the pager's target view, or the
            // shared-element animation will not connect.
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, sharedView, "photo").toBundle());
        } else {
            startActivity(intent);
        }
    }

    /**
     * Plays a video: its playback URL is asked for, then opened by a video player.
     */
    public void showVideo(PhotoSetProvider photoSetProvider, Photo photo) {
        // Requests an HTTP playback URL, passing the photo's width and height along with it.
        getMyApplication().getTaskExecutor().submit(new GetVideoPlaybackUrlTask(photo.getId(), VideoPlaybackMode.Http,
                photo.getWidth(), photo.getHeight(), this, getMyApplication().getZenfolioClient(),
                new GetVideoPlaybackUrlTask.OnGetVideoPlaybackUrlListener() {
                    @Override
                    public void onGetVideoPlaybackUrlStarted(long photoId) {
                    }

                    @Override
                    public void onGetVideoPlaybackUrlSuccess(String videoPlaybackUrl) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(videoPlaybackUrl), "video/*");
                        // If no installed app can play the video, the user sees the loading-error
                        // snackbar instead of a crash.
                        startActivitySafely(intent);
                    }

                    @Override
                    public void onGetVideoPlaybackUrlError(long photoId) {
                        showSnackBar(getString(R.string.loading_error_label), Snackbar.LENGTH_LONG);
                    }
                }));
    }

    public void showPhotoInfoActivity(long photoId) {
        Intent intent = new Intent(this, PhotoInfoActivity.class);
        intent.putExtra(PhotoInfoActivity.PHOTO_ID, photoId);
        startActivity(intent);
    }

    /**
     * Drops the photo's images from the image cache, so they load again.
     */
    public void removeFromCache(Photo photo) {
        List<String> urls = new ArrayList<String>();
        // Collects one URL for each thumbnail type and skips types for which ImageHelper returns
        // null, so a photo with only some sizes still gets those sizes dropped.
        for (ThumbnailType type : ThumbnailType.values()) {
            String url = ImageHelper.getThumbnailPhotoUri(photo, type);
            if (url != null) {
                urls.add(url);
            }
        }
        getMyApplication().getImageLoader().removeFromCache(urls);
    }

    /**
     * Asks before downloading; originals behind a password need that password first, which buys a
     * download key.
     */
    public void checkACThenAskAndDownloadPhotos(final AccessDescriptor accessDescriptor, final ZenfolioObject container,
                                                final OnDownloadPhotosConfirmListener listener, final Photo... photos) {
        DialogHelper.showCustomQuestionDialog(this, getString(R.string.do_you_want_to_download_selected_photos_),
                getString(R.string.yes_label), getString(R.string.no_label), getTypefaceSpan(), new DialogHelper.OnDialogClickListener() {
                    @Override
                    public void onYesClicked() {
                        // The password path is taken only when both mask bits are present; either
                        // bit alone downloads without a key.
                        if (accessDescriptor != null && accessDescriptor.getAccessMask().contains(AccessMask.ProtectOriginals)
                                && accessDescriptor.getAccessMask().contains(AccessMask.PasswordProtectOriginals)) {
                            askOriginalsPasswordAndDownload(accessDescriptor, container, listener, photos);
                        } else {
                            // With a descriptor, ImageHelper picks the thumbnail type it allows,
                            // starting from FULL_SIZE. Without one, full size is requested.
                            downloadPhotos(container, accessDescriptor != null ? ImageHelper.determineThumbnailType(accessDescriptor, ThumbnailType.FULL_SIZE) : ThumbnailType.FULL_SIZE, null, photos);
                            // Called right after the downloads are submitted, not when they
                            // finish.
                            listener.onDownloadPhotosConfirmed();
                        }
                    }

                    @Override
                    public void onNeutralClicked() {
                    }

                    @Override
                    public void onNoClicked() {
                        listener.onDownloadPhotosCancelled();
                    }
                });
    }

    private void askOriginalsPasswordAndDownload(AccessDescriptor accessDescriptor, final ZenfolioObject container,
                                                 final OnDownloadPhotosConfirmListener listener, final Photo... photos) {
        new DownloadOriginalsEnterPasswordDialog(this, accessDescriptor, new DownloadOriginalsEnterPasswordDialog.OnDownloadOriginalsEnterPasswordDialogListener() {
            @Override
            public void onOkClicked(String providedPassword, final Dialog dialog) {
                // Photo ids are kept in the same order as the photos array.
                long[] photoIds = new long[photos.length];
                for (int i = 0; i < photos.length; i++) {
                    photoIds[i] = photos[i].getId();
                }
                getMyApplication().getTaskExecutor().submit(new GetDownloadOriginalKeyTask(photoIds, providedPassword, getMyApplication().getZenfolioClient(),
                        new GetDownloadOriginalKeyTask.OnGetDownloadOriginalKeyListener() {
                            @Override
                            public void onGetDownloadOriginalKeyStarted(long[] photoIds) {
                            }

                            @Override
                            public void onGetDownloadOriginalKeySuccess(String downloadKey) {
                                // The dialog is dismissed only on success. On error it stays open
                                // with a message so the user can try another password.
                                dialog.dismiss();
                                // Full size is requested together with the key the password
                                // bought.
                                downloadPhotos(container, ThumbnailType.FULL_SIZE, downloadKey, photos);
                                listener.onDownloadPhotosConfirmed();
                            }

                            @Override
                            public void onGetDownloadOriginalKeyError(ErrorCode code, String message) {
                                showSnackBar(message != null ? message : getString(R.string.loading_error_label), Snackbar.LENGTH_LONG);
                            }
                        }));
            }

            @Override
            public void onCancelClicked() {
                listener.onDownloadPhotosCancelled();
            }
        }).show();
    }

    private void downloadPhotos(ZenfolioObject container, ThumbnailType thumbnailType, String downloadKey, Photo... photos) {
        // The defaults are used when the container is neither a group element nor a favourites
        // set: id 0, with the app name as the title.
        long setId = 0;
        String setTitle = getString(R.string.app_name);
        if (container instanceof GroupElement) {
            setId = ((GroupElement) container).getId();
            setTitle = ((GroupElement) container).getTitle();
        } else if (container instanceof FavoritesSet) {
            setId = ((FavoritesSet) container).getId();
            setTitle = ((FavoritesSet) container).getName();
        }
        Map<String, String> queryParams = new HashMap<String, String>();
        // The key is sent as the "key" query parameter; without one, no query parameters are
        // added.
        if (downloadKey != null) {
            queryParams.put("key", downloadKey);
        }
        // The auth headers are passed along so the downloads run with the same token as the app's
        // other requests.
        getMyApplication().getDownloader().submitDownloads(photos, setId, setTitle, thumbnailType, queryParams, mAuthProvider.getRequestHeaders());
    }

    /**
     * Adds and removes favourite photos in the signed-in client's favourites set (created the
     * first time); a client who is not signed in signs in first.
     */
    public void setFavoritePhotos(List<Photo> toAdd, List<Photo> toRemove) {
        // Takes the first photo of toAdd, or else of toRemove. Its owner is used for every photo,
        // so callers should pass photos of a single photographer. When both lists are null or
        // empty, nothing happens.
        Photo anyPhoto = toAdd != null && !toAdd.isEmpty() ? toAdd.get(0) : toRemove != null && !toRemove.isEmpty() ? toRemove.get(0) : null;
        if (anyPhoto == null) {
            return;
        }
        final String photographerLogin = anyPhoto.getOwner();
        if (!mAuthProvider.isLoggedIn(photographerLogin)) {
            // A second call made before sign-in returns replaces these lists, so only the latest
            // change is replayed.
            mPendingFavoritesToAdd = toAdd;
            mPendingFavoritesToRemove = toRemove;
            showAuthActivity(photographerLogin, null);
            return;
        }
        // Cleared before the request so that a replay from onActivityResult cannot apply the same
        // change twice.
        mPendingFavoritesToAdd = null;
        mPendingFavoritesToRemove = null;
        final Config config = getMyApplication().getConfig();
        final String clientLogin = config.getZenfolioUsername(photographerLogin);
        // Passes the favourites set id stored for this photographer and client pair, and the photo
        // keys built below.
        mFavoriteProvider.changeCreateClientFavoritesPhotoCollection(photographerLogin, clientLogin,
                config.getZenfolioClientFavoritesSetId(photographerLogin, clientLogin), toPhotoKeys(toAdd), toPhotoKeys(toRemove));
    }

    private static List<PhotoKey> toPhotoKeys(List<Photo> photos) {
        // A null list stays null instead of becoming empty, so the provider can still tell which
        // side has no change.
        if (photos == null) {
            return null;
        }
        List<PhotoKey> keys = new ArrayList<PhotoKey>();
        for (Photo photo : photos) {
            // Each key pairs the photo id with its background id.
            keys.add(new PhotoKey(photo.getId(), photo.getBackgroundId()));
        }
        return keys;
    }

    public void photoShare(Photo photo) {
        // Goes through a chooser, and a missing target app ends in the error snackbar rather than
        // a crash.
        startActivitySafely(Intent.createChooser(ContentSharer.getSharingIntent(photo, this), getString(R.string.share_through_label)));
    }

    public void sharePhotos(List<Photo> photos, PhotoSet photoSet) {
        startActivitySafely(Intent.createChooser(ContentSharer.getSharingIntent(photos, photoSet, this), getString(R.string.share_through_label)));
    }

    public void shareGroupElement(GroupElement groupElement) {
        ContentSharer.shareGroupElement(groupElement, this);
    }

    // ------------------------------------------------------------------------------------------------
    // Moments
    // ------------------------------------------------------------------------------------------------

    /**
     * Loads a folder or gallery again from the service.
     */
    public void refreshGroup(GroupElement groupElement) {
        // A Group goes into the first id array and any other element into the second. For example,
        // a photo set with id 7 sends an empty first array and [7] as the second.
        final boolean isGroup = groupElement instanceof Group;
        getMyApplication().getTaskExecutor().submit(new LoadGroupHierarchyTask(getMyApplication().getZenfolioClient(),
                getMyApplication().getGroupModel(), null,
                isGroup ? new Long[] { groupElement.getId() } : new Long[0],
                isGroup ? new Long[0] : new Long[] { groupElement.getId() },
                new LoadGroupHierarchyTask.OnLoadGroupHierarchyTaskListener() {
                    @Override
                    public void onGroupsSynchronizationStarted() {
                    }

                    @Override
                    public void onGroupsSynchronizationProgress(Long progress) {
                    }

                    @Override
                    public void onGroupsSynchronizationComplete(Set<Long> values) {
                        // Redraws the visible fragments once the group model has been reloaded.
                        onUpdateView();
                    }

                    @Override
                    public void onGroupsSynchronizationError() {
                        showSnackBar(getString(R.string.loading_error_label), Snackbar.LENGTH_LONG);
                    }
                }));
    }

    public void refreshMoment(MomentsProvider.MomentObject momentObject) {
        refreshGroup(momentObject.getGroup());
    }

    public void addAskToMoments(final GroupElement groupElement) {
        DialogHelper.showCustomQuestionDialog(this, getString(R.string.do_you_want_to_add_this_to_moments_),
                getString(R.string.yes_label), getString(R.string.no_label), getTypefaceSpan(), new DialogHelper.OnDialogClickListener() {
                    @Override
                    public void onYesClicked() {
                        // The moment is stored under the element's owner and id, and the visible
                        // fragments are refreshed at once.
                        getMyApplication().getMomentsProvider().addMoment(groupElement.getOwner(), groupElement.getId());
                        onUpdateView();
                    }

                    @Override
                    public void onNeutralClicked() {
                    }

                    @Override
                    public void onNoClicked() {
                    }
                });
    }

    public void addAskToMoments(Long id, GroupType groupType) {
        // Looks the element up in the group model; nothing is asked when the model does not have
        // it.
        GroupElement groupElement = getMyApplication().getGroupModel().getGroupElement(id, false);
        if (groupElement != null) {
            addAskToMoments(groupElement);
        }
    }

    public void removeFromMoments(long momentId) {
        getMyApplication().getMomentsProvider().removeMoment(momentId);
    }

    // ------------------------------------------------------------------------------------------------
    // Other screens
    // ------------------------------------------------------------------------------------------------

    public void showGroupInfoActivity(long groupId) {
        Intent intent = new Intent(this, GroupInfoActivity.class);
        intent.putExtra(GroupInfoActivity.GROUP_ID, groupId);
        startActivity(intent);
    }

    public void showPhotoSetInfoActivity(Long photoSetId) {
        // Photo sets use the same info screen as groups, keyed by the set id.
        showGroupInfoActivity(photoSetId);
    }

    /**
     * Favourites are a section of the home screen.
     */
    public void showFavoritesActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(MainActivity.SECTION, 2);
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is reused: the
        // screens above it are closed and the intent is delivered to it instead of a new instance
        // being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void showShareFavoritesToPhotographerActivity(String clientEmail, String photographerLogin, String photographerName, long setId) {
        Intent intent = new Intent(this, ShareFavoritesToPhotographerActivity.class);
        intent.putExtra(ShareFavoritesToPhotographerActivity.EMAIL, clientEmail);
        intent.putExtra(ShareFavoritesToPhotographerActivity.PHOTOGRAPHER_LOGIN, photographerLogin);
        intent.putExtra(ShareFavoritesToPhotographerActivity.PHOTOGRAPHER_NAME, photographerName);
        intent.putExtra(ShareFavoritesToPhotographerActivity.FAVORITES_SET_ID, setId);
        startActivity(intent);
    }

    public void showShareFavoritesToFriendActivity(String clientEmail, String photographerLogin, long setId) {
        Intent intent = new Intent(this, ShareFavoritesToFriendActivity.class);
        // The target screen's USERNAME extra carries the client's email here.
        intent.putExtra(ShareFavoritesToFriendActivity.USERNAME, clientEmail);
        intent.putExtra(ShareFavoritesToFriendActivity.PHOTOGRAPHER_LOGIN_NAME, photographerLogin);
        intent.putExtra(ShareFavoritesToFriendActivity.FAVORITE_SET_ID, setId);
        startActivity(intent);
    }

    public void showUrl(String url) {
        // No title is given, so the web view screen works out its own.
        showWebViewActivity(Uri.parse(url), null);
    }

    public void showWebViewActivity(Uri uri, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.setData(uri);
        intent.putExtra(WebViewActivity.TITLE, title);
        startActivity(intent);
    }

    public void showUserInfoActivity(String photographerLogin) {
        Intent intent = new Intent(this, UserContentActivity.class);
        intent.putExtra(UserContentActivity.USERNAME, photographerLogin);
        startActivity(intent);
    }

    public void showUserAboutActivity(String photographerLogin) {
        Intent intent = new Intent(this, UserAboutActivity.class);
        intent.putExtra(UserAboutActivity.USERNAME, photographerLogin);
        startActivity(intent);
    }

    public String getUserEmailAddress(User user) {
        // The primary email is preferred, then the public address's email. The result is null when
        // neither is set.
        if (user.getPrimaryEmail() != null) {
            return user.getPrimaryEmail();
        }
        return user.getPublicAddress() != null ? user.getPublicAddress().getEmail() : null;
    }

    public void sendEmail(String to, String subject, String body) {
        ContentSharer.sendEmail(this, to, subject, body, null);
    }

    public void showSearchActivity(String query) {
        Intent intent = new Intent(this, SearchActivity.class);
        // Uses the standard search intent form, with ACTION_SEARCH and the query stored under
        // SearchManager.QUERY.
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        startActivity(intent);
    }

    public void showAboutActivity() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    private void startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Catching ActivityNotFoundException turns a missing handler app into a snackbar
            // instead of a crash.
            showSnackBar(getString(R.string.loading_error_label), Snackbar.LENGTH_LONG);
        }
    }

    // ------------------------------------------------------------------------------------------------
    // Provider callbacks: the visitor token completes checkAuthentication; the rest are for
    // subclasses to override.
    // ------------------------------------------------------------------------------------------------

    @Override
    public void onAuthenticateVisitorStarted() {
    }

    @Override
    public void onAuthenticateVisitorSuccess(String visitorKey, String authToken) {
        // Completion is signalled on success and on failure alike, so screens go on loading
        // whether or not a visitor token was obtained.
        onZenfolioAuthenticationCompleted();
    }

    @Override
    public void onAuthenticateVisitorFailed(ErrorCode errorCode, String errorMessage) {
        onZenfolioAuthenticationCompleted();
    }

    @Override
    public void onAuthenticateClientStarted(String photographerLogin, String username) {
    }

    @Override
    public void onAuthenticateClientSuccess(String photographerLogin, String username, String authToken) {
    }

    @Override
    public void onAuthenticateClientFailed(String photographerLogin, String username, ErrorCode errorCode, String errorMessage) {
    }

    @Override
    public void onResetPasswordStarted(String photographerLogin, String username) {
    }

    @Override
    public void onResetPasswordSuccess(String photographerLogin, String username) {
    }

    @Override
    public void onResetPasswordFailed(String photographerLogin, String username, ErrorCode errorCode, String errorMessage) {
    }

    @Override
    public void onCreateAccountStarted(String photographerLogin, String email) {
    }

    @Override
    public void onCreateAccountSuccess(String photographerLogin, String email, String cleartextPassword) {
    }

    @Override
    public void onCreateAccountFailed(String photographerLogin, String email, ErrorCode errorCode, String errorMessage) {
    }

    @Override
    public void onCreateFavoritesSetStarted() {
    }

    @Override
    public void onCreateFavoritesSetSuccess(long createdFavoritesSetId) {
    }

    @Override
    public void onCreateFavoritesSetError(ErrorCode errorCode) {
    }

    @Override
    public void onLoadClientFavoritesSetsStarted() {
    }

    @Override
    public void onLoadClientFavoritesSetsSuccess(FavoritesSet[] loadedFavoritesSets) {
    }

    @Override
    public void onLoadClientFavoritesSetsError(ErrorCode errorCode) {
    }

    @Override
    public void onChangeClientFavoritesPhotoCollectionStarted(long favoritesSetId) {
    }

    @Override
    public void onChangeClientFavoritesPhotoCollectionSuccess(long favoritesSetId) {
    }

    @Override
    public void onChangeClientFavoritesPhotoCollectionError(long favoritesSetId, ErrorCode errorCode) {
    }

    @Override
    public void onShareFavoritesSetStarted(long favoritesSetId) {
    }

    @Override
    public void onShareFavoritesSetSuccess(long favoritesSetId) {
    }

    @Override
    public void onShareFavoritesSetError(long favoritesSetId, ErrorCode errorCode) {
    }

    @Override
    public void onCreateClientShareToFriendUrlStarted(long favoritesSetId) {
    }

    @Override
    public void onCreateClientShareToFriendUrlSuccess(long favoritesSetId, String sharedUrl) {
    }

    @Override
    public void onCreateClientShareToFriendUrlError(long favoritesSetId, ErrorCode errorCode) {
    }
}
