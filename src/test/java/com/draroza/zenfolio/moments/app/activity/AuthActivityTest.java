/*
 * Drives the sign-in screen end to end under Robolectric against the replacement service. Each
 * test opens AuthActivity from a MainActivity the way the app does, fills fields, clicks buttons,
 * and runs the main looper until background calls post their results. Helpers find the fragment
 * currently in the container, type into and click its views, and read the snackbar text. The tests
 * cover sign-in with a missing and a wrong password, account creation, password reset, sign-out,
 * and the back stack after a recreate. Outcomes are checked through the activity's result and the
 * application's auth provider and config.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.TestService;
import com.draroza.zenfolio.moments.app.ZenfolioMomentsApplication;
import com.draroza.zenfolio.moments.app.fragment.CreateAccountFragment;
import com.draroza.zenfolio.moments.app.fragment.LoginFragment;
import com.draroza.zenfolio.moments.app.fragment.LogoutFragment;
import com.draroza.zenfolio.moments.app.fragment.ResetPasswordFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.draroza.zenfolio.moments.app.TestService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20 to J23: a client signs in, creates an account, resets the password and signs out. */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    private ZenfolioMomentsApplication app;
    private MainActivity main;

    @BeforeClass
    public static void startService() {
        // Runs once per class, before any Application of its tests exists, so each test's app sees
        // this service's URL.
        TestService.start();
    }

    @Before
    public void setUp() {
        // Robolectric's Application for this test is the manifest's ZenfolioMomentsApplication;
        // the cast fails if it is not.
        app = (ZenfolioMomentsApplication) RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the sign-in screen for anna's clients the way the app does. */
    private AuthActivity openAuth() {
        // MainActivity asks to start the sign-in screen. Robolectric records the intent instead of
        // launching it, and the test builds the activity from that intent, so its extras are the
        // ones the app sets.
        main.showAuthActivity("anna", null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
    }

    private static Fragment shown(AuthActivity activity) {
        // Runs pending fragment transactions first, so a screen switch that a click asked for is
        // visible at once.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Sets the text directly, without key events, on a view looked up in the current fragment, so
     * the id must exist in that fragment's layout.
     */
    private static void type(AuthActivity activity, int id, String text) {
        ((EditText) shown(activity).getView().findViewById(id)).setText(text);
    }

    private static void click(AuthActivity activity, int id) {
        shown(activity).getView().findViewById(id).performClick();
    }

    /**
     * Returns null while no snackbar has been shown, which the waits below poll on.
     */
    private static String snackbar(AuthActivity activity) {
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** From a fresh sign-in screen (create-account form on top) to the login form. */
    private AuthActivity openLogin() {
        // A fresh screen opens on the create-account form, so reaching the login form takes one
        // click.
        AuthActivity activity = openAuth();
        assertTrue(shown(activity) instanceof CreateAccountFragment);
        click(activity, R.id.buttonAlreadyHaveAccount);
        assertTrue(shown(activity) instanceof LoginFragment);
        return activity;
    }

    @Test
    public void clientSignsInAndEmptyOrWrongCredentialsAreRefused() throws Exception {
        AuthActivity activity = openLogin();
        // the photographer's logo heads the screen
        ImageView logo = (ImageView) activity.findViewById(R.id.imageViewLogo);
        // The logo comes from a background load; the looper advances in 16 millisecond steps until
        // the image view has a drawable.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            return logo.getDrawable() != null;
        });

        type(activity, R.id.editTextEmail, "client@example.com");
        click(activity, R.id.buttonLogin);
        // With the password empty, the form refuses the login itself and marks the field with an
        // error.
        assertNotNull(((EditText) shown(activity).getView().findViewById(R.id.editTextPassword)).getError());

        type(activity, R.id.editTextPassword, "wrong");
        click(activity, R.id.buttonLogin);
        waitFor(() -> snackbar(activity) != null);
        // A wrong password shows the failure message and leaves the activity open. The message is
        // also passed as the assertion text, so it prints if the check fails.
        assertTrue(snackbar(activity), snackbar(activity).startsWith("Login FAILED!"));
        assertFalse(activity.isFinishing());

        type(activity, R.id.editTextPassword, "secret");
        click(activity, R.id.buttonLogin);
        // The right password finishes the activity with RESULT_OK and the client's email in the
        // result.
        waitFor(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("client@example.com", shadow.getResultIntent().getStringExtra(AuthActivity.RESULT_CLIENT_EMAIL));
        assertTrue(app.getAuthProvider().isLoggedIn("anna"));

        // the caller makes this client's token the one its requests carry
        shadowOf(main).receiveResult(new Intent(main, AuthActivity.class), Activity.RESULT_OK, shadow.getResultIntent());
        assertEquals("anna", app.getConfig().getZenfolioAuthPhotographerLogin());
    }

    @Test
    public void newAccountIsCreatedThenSignedIn() throws Exception {
        AuthActivity activity = openAuth();
        type(activity, R.id.editTextFullName, "New Client");
        type(activity, R.id.editTextEmail, "new@example.com");
        click(activity, R.id.buttonCreateAccount);
        // A name and an email are not enough: an empty password is refused on the form.
        assertNotNull(((EditText) shown(activity).getView().findViewById(R.id.editTextPassword)).getError());

        type(activity, R.id.editTextPassword, "pass1");
        click(activity, R.id.buttonCreateAccount);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The new email becomes the signed-in username stored under the photographer's login.
        assertEquals("new@example.com", app.getAuthProvider().getUsername("anna"));
        assertTrue(app.getAuthProvider().isLoggedIn("anna"));
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        AuthActivity activity = openLogin();
        click(activity, R.id.buttonForgotPassword);
        assertTrue(shown(activity) instanceof ResetPasswordFragment);

        click(activity, R.id.buttonResetPassword);
        // Without an email, the reset stays on its own form.
        assertTrue(shown(activity) instanceof ResetPasswordFragment);

        type(activity, R.id.editTextEmail, "client@example.com");
        click(activity, R.id.buttonResetPassword);
        waitFor(() -> snackbar(activity) != null);
        // A successful reset shows the success message and returns to the login form.
        assertEquals("Reset password SUCCESS!", snackbar(activity));
        assertTrue(shown(activity) instanceof LoginFragment);
    }

    @Test
    public void signedInClientSignsOut() throws Exception {
        // Signs in directly through the auth provider, so the sign-in screen opens on the logout
        // form.
        app.getAuthProvider().authenticateClient("anna", "client@example.com", "secret", false);
        waitFor(() -> app.getAuthProvider().isLoggedIn("anna"));

        AuthActivity activity = openAuth();
        assertTrue(shown(activity) instanceof LogoutFragment);
        click(activity, R.id.buttonLogout);
        // Logging out switches to the login form at once and clears the provider's login.
        assertTrue(shown(activity) instanceof LoginFragment);
        assertFalse(app.getAuthProvider().isLoggedIn("anna"));
        // Back leaves, not back to the logout screen
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterTurningTheDeviceBackFromCreateAccountGoesToLoginThenLeaves() {
        main.showAuthActivity("anna", null);
        ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // recreate destroys and rebuilds the activity as a rotation would, so the fragments and
        // back stack must come back from saved state.
        controller.recreate();
        AuthActivity activity = controller.get();
        assertTrue(shown(activity) instanceof CreateAccountFragment);
        activity.onBackPressed();
        // After the recreate, the first back shows the login form and only the second back
        // finishes the activity.
        assertTrue(shown(activity) instanceof LoginFragment);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
