/*
 * Checks that a client's favourites set can be shared with the photographer, which stores the
 * share flag and message on the service, and with a friend, through an email intent carrying a
 * read-only link. setUp signs in the client "anna" and waits for the login. It then opens the home
 * screen under her and creates a favourites set with one photo, keeping the set's id for both
 * tests. Each test starts its share screen from the intent the home screen produced, then presses
 * the share button.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.draroza.zenfolio.model.dto.PhotoKey;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.TestService;
import com.draroza.zenfolio.moments.app.ZenfolioMomentsApplication;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static com.draroza.zenfolio.moments.app.TestService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26, J27: the client's favourites set is shared with the photographer and with a friend. */
@RunWith(RobolectricTestRunner.class)
public class ShareFavoritesTest {

    private ZenfolioMomentsApplication app;
    private MainActivity main;
    private long setId;

    @BeforeClass
    public static void startService() {
        TestService.start();
    }

    @Before
    public void setUp() throws Exception {
        app = (ZenfolioMomentsApplication) RuntimeEnvironment.getApplication();
        app.getAuthProvider().authenticateClient("anna", "client@example.com", "secret", false);
        // Signing in finishes asynchronously, so the test polls until anna is logged in before
        // using her session.
        waitFor(() -> app.getAuthProvider().isLoggedIn("anna"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setAuthentication("anna");
        // The set is created on the test service with a single photo key, 1001; the id returned
        // ties both tests to this set.
        setId = app.getZenfolioClient().createFavoritesSetWithPhotoKeys("Photo Moments Favorites", "anna",
                Collections.singletonList(new PhotoKey(1001, null))).getResult();
    }

    @Test
    public void setIsSharedWithThePhotographerWithTheMessage() throws Exception {
        main.showShareFavoritesToPhotographerActivity("client@example.com", "anna", "Anna Lindqvist", setId);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ShareFavoritesToPhotographerActivity share = Robolectric.buildActivity(ShareFavoritesToPhotographerActivity.class, intent).setup().get();

        ((EditText) share.findViewById(R.id.editTextMessage)).setText("These three, please");
        // The dialog shown before the click is kept so that the wait can notice the new dialog
        // that appears once sharing completes.
        Dialog before = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.buttonShare).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        // The set is reloaded from the service, so the share flag and the message are checked
        // where they are stored, not on the screen.
        assertTrue(app.getZenfolioClient().loadClientFavoriteSet(setId).getResult().isShared());
        assertEquals("These three, please", app.getZenfolioClient().loadClientFavoriteSet(setId).getResult().getSharerMessage());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Lets the work posted by the neutral button run, after which the share screen must be
        // finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(share.isFinishing());
    }

    @Test
    public void friendGetsAnEmailWithAReadOnlyLink() throws Exception {
        main.showShareFavoritesToFriendActivity("client@example.com", "anna", setId);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ShareFavoritesToFriendActivity share = Robolectric.buildActivity(ShareFavoritesToFriendActivity.class, intent).setup().get();

        share.findViewById(R.id.buttonShareReadOnlySet).performClick();
        // The friend screen finishes by itself after starting the email, so the test waits for
        // that rather than for a dialog.
        waitFor(share::isFinishing);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The started intent is a chooser, and the email intent sits inside it under EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String link = email.getStringExtra(Intent.EXTRA_TEXT);
        // The link must hold both the set's path and ro=true; the link itself is the failure
        // message, so a failing run shows what was sent.
        assertTrue(link, link.contains("/favorites/" + setId) && link.contains("ro=true"));
    }
}
