/*
 * Runs the client sign-in flow for one photographer, swapping login, logout, create-account and
 * reset-password forms in one container. Form buttons call back into this activity, which forwards
 * them to the app-wide AuthProvider. The provider's started, success and failed callbacks then
 * drive a progress dialog, snackbars and back-stack pops. A successful client login returns the
 * email, photographer login, auth token and the caller's extras bundle through setResult, then
 * finishes. mState records the top form so it can be saved and rebuilt after recreation, and
 * UserInfoProvider supplies the photographer's logo or name for the header.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.model.dto.File;
import com.draroza.zenfolio.model.dto.UserWithOptions;
import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.core.AuthProvider;
import com.draroza.zenfolio.moments.app.core.DialogHelper;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.core.UserInfoProvider;
import com.draroza.zenfolio.moments.app.fragment.CreateAccountFragment;
import com.draroza.zenfolio.moments.app.fragment.LoginFragment;
import com.draroza.zenfolio.moments.app.fragment.LogoutFragment;
import com.draroza.zenfolio.moments.app.fragment.ResetPasswordFragment;

public class AuthActivity
        extends DialogActivity
        implements
            LoginFragment.LoginFragmentCallbacks,
            ResetPasswordFragment.ResetPasswordFragmentCallbacks,
            CreateAccountFragment.CreateAccountFragmentCallbacks,
            LogoutFragment.LogoutFragmentCallbacks,
            AuthProvider.OnAuthProviderListener,
            UserInfoProvider.OnUserInfoProviderListener {

    private static final String FRAGMENT_STATE = "fragmentState";
    /**
     * A bundle the caller puts under this key is copied unchanged into the result intent when
     * client login succeeds.
     */
    public static final String EXTRAS_PARAM = "extrasParam";
    /**
     * Holds the same string as RESULT_PHOTOGRAPHER_LOGIN, so the request extra and the result
     * extra share one key.
     */
    public static final String PHOTOGRAPHER_LOGIN = "photographerLogin";
    /**
     * Used as the login fragment's tag and as its back-stack name; onCreateAccountSuccess finds
     * the login form by this tag.
     */
    private static final String LOGIN_TAG = "login";

    public static final String RESULT_CLIENT_EMAIL = "clientEmail";
    public static final String RESULT_PHOTOGRAPHER_LOGIN = "photographerLogin";
    public static final String RESULT_AUTH_TOKEN = "authToken";

    /**
     * Which form is on top, saved across recreation. The logout screen is also recorded as
     * FRAGMENT_LOGIN, and recreateState rebuilds nothing for that value.
     */
    private enum FragmentState {
        FRAGMENT_RESET_PASSWORD,
        FRAGMENT_CREATE_ACCOUNT,
        FRAGMENT_LOGIN
    }

    /**
     * One dialog serves login, reset and create-account. Each Started callback sets its message
     * and shows it, and each Success or Failed callback dismisses it.
     */
    protected DialogHelper.CustomProgressDialog mProgressDialog;

    private Config mConfig;
    private AuthProvider mAuthProvider;
    private ImageLoader mImageLoader;

    private FragmentState mState;
    private String mPhotographerLogin;

    private TextView mTextViewPhotographerName;
    private ImageView mImageViewLogo;
    private UserInfoProvider mUserInfoProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // FLAG_SECURE keeps the password form out of screenshots and the recent-apps thumbnail.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_auth);

        mTextViewPhotographerName = (TextView) findViewById(R.id.textViewUsername);
        mImageViewLogo = (ImageView) findViewById(R.id.imageViewLogo);
        mProgressDialog = DialogHelper.createCustomProgressDialog(this, mTypefaceSpan);

        // Check from what activity is opened
        Intent intent = getIntent();
        // The photographer login chosen here keys every AuthProvider and UserInfoProvider call in
        // this activity, so stored credentials and header info are per photographer.
        if (intent != null)
            mPhotographerLogin = intent.getStringExtra(PHOTOGRAPHER_LOGIN);
        else
            mPhotographerLogin = mConfig.getCurrentPhotographerName();

        // Get app Config
        mConfig = getMyApplication().getConfig();

        // Get AuthProvider
        mAuthProvider = getMyApplication().getAuthProvider();
        // Registered here and unregistered in onDestroy; in between, this activity receives the
        // provider's started, success and failed callbacks.
        mAuthProvider.registerOnUpdateListener(this);

        // Get UserInfoProvider
        mUserInfoProvider = getMyApplication().getUserInfoProvider();
        mUserInfoProvider.registerOnUpdateListener(this);

        // Get Image loader
        mImageLoader = getMyApplication().getImageLoader();

        // Create login fragment if user is not logged in
        if (mAuthProvider.isLoggedIn(mPhotographerLogin)) {
            // Placed without a back-stack entry, so Back from the logout screen leaves the
            // activity.
            showLogoutFragment(); // Add this fragment to be able to log out from app here
        } else {
            // The screens restored after recreation are dropped, since this path builds them anew.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Login is the bottom form, with no back-stack entry; the create-account and
            // reset-password forms are pushed above it.
            showLoginFragment(false);

            // On a first start with no stored credentials, create-account is pushed above login,
            // so Back lands on the login form.
            if (savedInstanceState == null && !mAuthProvider.hasStoredCredentials(mPhotographerLogin)) {
                showCreateAccountFragment(null);
            }

            // Only on recreation: a create-account or reset-password form that was on top is
            // pushed again over the new login form, since the earlier pop removed it. This block
            // and the create-account push above never both run, because one needs a saved state
            // and the other its absence.
            if (savedInstanceState != null) {
                mState = (FragmentState) savedInstanceState.getSerializable(FRAGMENT_STATE);
                if (mState != null)
                    recreateState();
            }
        }

        // Setup UI for current photographer
        UserWithOptions userWithOptions = mUserInfoProvider.peekUserInfo(mPhotographerLogin);
        // Cached info fills the header at once; otherwise a fetch is started and the result
        // arrives through the onUserInfoProvider callbacks.
        if (userWithOptions != null)
            onUserInfoProviderSuccess(userWithOptions);
        else
            mUserInfoProvider.getUserInfo(mPhotographerLogin, false);
    }

    /**
     * FRAGMENT_LOGIN falls to default because onCreate has already placed the login form.
     */
    private void recreateState() {
        switch (mState) {
            case FRAGMENT_CREATE_ACCOUNT:
                showCreateAccountFragment(null);
                break;
            case FRAGMENT_RESET_PASSWORD:
                showResetPasswordFragment(null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The providers belong to the Application and outlive this activity, so both listeners are
        // removed to stop callbacks into a destroyed screen.
        mAuthProvider.unregisterOnUpdateListener(this);
        mUserInfoProvider.unregisterOnUpdateListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Read back in onCreate only on the not-logged-in path.
        bundle.putSerializable(FRAGMENT_STATE, mState);
        super.onSaveInstanceState(bundle);
    }

    private void showLoginFragment(boolean addToBackStack) {
        // The username is read first because the stored password and remember-me flag are looked
        // up by photographer and username together.
        String username = mAuthProvider.getUsername(mPhotographerLogin);
        String password = mAuthProvider.getPassword(mPhotographerLogin, username);
        boolean rememberMe = mAuthProvider.isRememberMe(mPhotographerLogin, username);

        // The four animations are enter, exit, pop-enter and pop-exit, so pushing a form and
        // popping back slide in opposite directions.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                        R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(R.id.container, LoginFragment.newInstance(username, password, rememberMe), LOGIN_TAG);
        // Both calls in this activity pass false, so the login form is never a back-stack entry.
        if (addToBackStack)
            transaction.addToBackStack(LOGIN_TAG);
        transaction.commit();

        mState = FragmentState.FRAGMENT_LOGIN;
    }

    private void showLogoutFragment() {
        // Filled with the stored username and real name for the current photographer.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, LogoutFragment.newInstance(mAuthProvider.getUsername(mPhotographerLogin),
                        mAuthProvider.getRealName(mPhotographerLogin)))
                .commit();

        mState = FragmentState.FRAGMENT_LOGIN;
    }

    private void showResetPasswordFragment(String email) {
        // Pushed with a back-stack entry, so Back, or the form's own back button, returns to the
        // login form.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                        R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(R.id.container, ResetPasswordFragment.newInstance(email))
                .addToBackStack("forgot_password")
                .commit();

        mState = FragmentState.FRAGMENT_RESET_PASSWORD;
    }

    private void showCreateAccountFragment(String email) {
        // Pushed the same way as reset password; the email, which may be null, is passed to the
        // form's factory.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                        R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(R.id.container, CreateAccountFragment.newInstance(email))
                .addToBackStack("create_account")
                .commit();

        mState = FragmentState.FRAGMENT_CREATE_ACCOUNT;
    }

    // ------------------------------------------------------------------------------------------------
    // Login Fragment Callbacks
    // ------------------------------------------------------------------------------------------------
    @Override
    public void onLoginFragmentLoginClicked(String username, String password, boolean rememberMe) {
        // The outcome comes back through onAuthenticateClientStarted, Success or Failed below.
        mAuthProvider.authenticateClient(mPhotographerLogin, username, password, rememberMe);
    }

    @Override
    public void onLoginFragmentForgotPasswordClicked(String email) {
        showResetPasswordFragment(email);
    }

    @Override
    public void onLoginFragmentCreateAccountClicked(String email) {
        showCreateAccountFragment(email);
    }

    // ------------------------------------------------------------------------------------------------
    // Reset Password Fragment Callbacks
    // ------------------------------------------------------------------------------------------------
    @Override
    public void onResetPasswordFragmentResetPasswordClicked(String email) {
        // Reports through the onResetPassword callbacks; on success the form is popped back to
        // login.
        mAuthProvider.resetPassword(mPhotographerLogin, email);
    }

    @Override
    public void onResetPasswordFragmentBackClicked(String email) {
        getSupportFragmentManager().popBackStack();
    }

    // ------------------------------------------------------------------------------------------------
    // Create Account Fragment Callbacks
    // ------------------------------------------------------------------------------------------------
    @Override
    public void onCreateAccountFragmentCreateAccountClicked(String email, String password, String fullName) {
        // The argument order differs from the callback: the full name goes before the email and
        // password.
        mAuthProvider.createAccount(mPhotographerLogin, fullName, email, password);
    }

    @Override
    public void onCreateAccountFragmentAlreadyHaveAccountClicked(String email) {
        getSupportFragmentManager().popBackStack();
    }

    // ------------------------------------------------------------------------------------------------
    // Logout Fragment Callbacks
    // ------------------------------------------------------------------------------------------------
    @Override
    public void onLogoutFragmentLogoutClicked(String email) {
        // The login form replaces the logout screen after logging out, with no back-stack entry.
        mAuthProvider.logout(mPhotographerLogin, email);
        // Removes the top back-stack entry, if any, before login replaces the container.
        getSupportFragmentManager().popBackStack();
        showLoginFragment(false);
    }



    // ------------------------------------------------------------------------------------------------
    // Auth Provider Callbacks
    // ------------------------------------------------------------------------------------------------
    @Override
    public void onAuthenticateVisitorStarted() { /* NOT NEEDED HERE */ }

    @Override
    public void onAuthenticateVisitorSuccess(String visitorKey, String authToken) { /* NOT NEEDED HERE */ }

    @Override
    public void onAuthenticateVisitorFailed(ErrorCode errorCode, String message) { /* NOT NEEDED HERE */ }

    @Override
    public void onAuthenticateClientStarted(String photographerLogin, String email) {

        mProgressDialog.setMessage(R.string.authenticating_);
        mProgressDialog.show();
    }

    @Override
    public void onAuthenticateClientSuccess(String photographerLogin,  String clientEmail, String authToken) {

        mProgressDialog.dismiss();
        showSnackBar("Login SUCCESS", R.id.container);
        Intent resultIntent = new Intent();
        resultIntent.putExtra(RESULT_CLIENT_EMAIL, clientEmail);
        // The login stored in this activity is returned, not the photographerLogin argument of the
        // callback.
        resultIntent.putExtra(RESULT_PHOTOGRAPHER_LOGIN, mPhotographerLogin);
        resultIntent.putExtra(RESULT_AUTH_TOKEN, authToken);
        resultIntent.putExtra(EXTRAS_PARAM, getIntent().getBundleExtra(EXTRAS_PARAM));
        // RESULT_OK plus these extras reach the caller of startActivityForResult once finish()
        // closes this activity.
        setResult(RESULT_OK, resultIntent);

        finish();
    }

    @Override
    public void onAuthenticateClientFailed(String photographerLogin, String email, ErrorCode errorCode, String message) {

        mProgressDialog.dismiss();
        // TODO: Show retry layout when login failed
        showSnackBar("Login FAILED! " + message, R.id.container);
    }

    @Override
    public void onResetPasswordStarted(String photographerLogin, String email) {

        mProgressDialog.setMessage("Reseting password...");
        mProgressDialog.show();
    }

    @Override
    public void onResetPasswordSuccess(String photographerLogin, String email) {

        mProgressDialog.dismiss();
        // TODO: show something
        getSupportFragmentManager().popBackStack();
        // After a reset, the reset form is popped, so the user is back on the login form.
        showSnackBar("Reset password SUCCESS!", R.id.container);
    }

    @Override
    public void onResetPasswordFailed(String photographerLogin, String email, ErrorCode errorCode, String message) {

        mProgressDialog.dismiss();
        // TODO: show something
        showSnackBar("Reset password FAILED! " + message, R.id.container);
    }

    @Override
    public void onCreateAccountStarted(String photographerLogin, String email) {

        mProgressDialog.setMessage("Creating account...");
        mProgressDialog.show();
    }

    @Override
    public void onCreateAccountSuccess(String photographerLogin, String email, String password) {

        mProgressDialog.dismiss();
        // TODO: show something
        getSupportFragmentManager().popBackStack();
        // The create-account form is popped, and the login form, found by LOGIN_TAG, supplies its
        // remember-me setting. The new account then signs in with the email and password just
        // entered. From here the login callbacks take over, including closing the activity on
        // success.
        LoginFragment fragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(LOGIN_TAG);
        mAuthProvider.authenticateClient(photographerLogin, email, password, fragment.isRememberMe());

        showSnackBar("Account created", R.id.container);
    }

    @Override
    public void onCreateAccountFailed(String photographerLogin, String email, ErrorCode errorCode, String message) {

        mProgressDialog.dismiss();
        // TODO: Show retry layout when login failed
        showSnackBar("Account creation FAILED! " + message, R.id.container);
    }

    @Override
    public void onUserInfoProviderError(String loginName) { /* IGNORE HERE */ }

    @Override
    public void onUserInfoProviderStarted(String photographerLogin) { /* IGNORE HERE */ }

    @Override
    public void onUserInfoProviderProgress(UserWithOptions user) {
        // Partial user info is applied the same way as the final result, so the header can update
        // more than once.
        onUserInfoProviderSuccess(user);
    }

    @Override
    public void onUserInfoProviderSuccess(UserWithOptions user) {
        // Determine which icon type to use
        ThumbnailType thumbnailType = ThumbnailType.USER_LARGE_THUMBNAIL;
        // With a mobile logo, the logo is loaded as LOGO_COMPACT and the name text is hidden.
        // Without one, the image is hidden and only the name shows.
        File mobileLogo = user.getMobileLogoPhoto();
        if (mobileLogo != null)    // Has logo set
            thumbnailType = ThumbnailType.LOGO_COMPACT;

        if (mobileLogo != null) {
            // Show logo if exist
            String imageUrl = ImageHelper.getFileUri(mobileLogo, thumbnailType);
            mImageViewLogo.setVisibility(View.VISIBLE);
            mImageLoader.loadImage(Uri.parse(imageUrl), mImageViewLogo, false);
            // Hide photographer name when we have logo
            mTextViewPhotographerName.setVisibility(View.GONE);
        } else {
            mImageViewLogo.setVisibility(View.GONE);
            // Show photographer name when we don't have logo
            mTextViewPhotographerName.setVisibility(View.VISIBLE);
        }

        // The name text is set even when hidden; a null display name falls back to the login name.
        if (user.getDisplayName() != null)
            mTextViewPhotographerName.setText(user.getDisplayName());
        else
            mTextViewPhotographerName.setText(user.getLoginName());
    }
}
