/*
 * Robolectric tests for galleries that need a password or a visitor sign-in before they open.
 * setUp runs LoadGroupHierarchyTask for the test login on the app's executor and waits until the
 * recorded listener reports that synchronization is complete, then builds the main screen. tap()
 * asks the main screen to open a gallery by id with authentication; that either shows a dialog or
 * records a start of PhotoSetActivity. Each test checks the dialog's text, checks that wrong or
 * incomplete input starts nothing and stores nothing, and then checks that after success the
 * unlock or sign-in is kept, so a second tap opens the gallery with no dialog.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.TestService;
import com.draroza.zenfolio.moments.app.ZenfolioMomentsApplication;
import com.draroza.zenfolio.moments.app.dialog.GroupEnterPasswordDialog;
import com.draroza.zenfolio.moments.app.dialog.GroupSignInDialog;
import com.draroza.zenfolio.moments.app.task.LoadGroupHierarchyTask;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.draroza.zenfolio.moments.app.TestService.call;
import static com.draroza.zenfolio.moments.app.TestService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12a and J12b: a password-protected gallery and a gallery that asks visitors to register. */
@RunWith(RobolectricTestRunner.class)
public class ProtectedGalleryTest {

    private ZenfolioMomentsApplication app;
    private MainActivity main;

    @BeforeClass
    public static void startService() {
        TestService.start();
    }

    @Before
    public void setUp() throws Exception {
        app = (ZenfolioMomentsApplication) RuntimeEnvironment.getApplication();
        // anna's hierarchy is synced: her galleries with their access descriptors, sign-in forms and photo lists
        List<String> calls = TestService.calls();
        // The listener made by TestService.recorder writes its callbacks into calls, and the next
        // line polls that list for the completion callback.
        app.getTaskExecutor().submit(new LoadGroupHierarchyTask(app.getZenfolioClient(), app.getGroupModel(), new String[] {"anna"},
                null, null, TestService.recorder(LoadGroupHierarchyTask.OnLoadGroupHierarchyTaskListener.class, calls)));
        waitFor(() -> call(calls, "onGroupsSynchronizationComplete") != null);
        // Built only after synchronization, so the main screen sees the galleries with their
        // access settings already loaded.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void tap(long galleryId) {
        main.showGroupElementWithAuthentication(app.getGroupModel().getGroupElement(galleryId, false), null);
    }

    private String snackbar() {
        // The snackbar's text view exists only once a snackbar is shown, so this returns null
        // until then and serves as a waitFor condition.
        TextView text = (TextView) main.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The message of the latest (info) dialog. */
    private static String info() {
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    @Test
    public void passwordGalleryOpensOnlyWithTheRightPassword() throws Exception {
        // kept as a moment, the locked gallery has its row with the lock, and a tap asks for the password
        app.getMomentsProvider().addMoment("anna", 13L);
        MainActivity moments = Screens.annasMoments(app);
        ListView list = (ListView) Screens.shown(moments, R.id.container).getView().findViewById(R.id.viewAuthorGroups);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.imageViewLock).getVisibility());
        // No view is passed, so the click goes straight to the list's item click listener for
        // position 1.
        list.performItemClick(null, 1, 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof GroupEnterPasswordDialog);

        tap(13);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GroupEnterPasswordDialog);
        assertEquals("This gallery is password protected", ((TextView) dialog.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("The year, after the word wedding", ((TextView) dialog.findViewById(R.id.textViewPasswordHint)).getText().toString());
        // The dialog is the only effect of the tap; no screen starts before a password is
        // accepted.
        assertNull(shadowOf(main).getNextStartedActivity());

        ((EditText) dialog.findViewById(R.id.editTextPassword)).setText("wedding2018");
        dialog.findViewById(R.id.buttonOk).performClick();
        waitFor(() -> snackbar() != null);
        // A wrong password shows an error, stores no visitor key and leaves realm 101 locked.
        assertEquals("The password is incorrect.", snackbar());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("", app.getConfig().getZenfolioVisitorKeyring());
        assertFalse(app.getGroupModel().getUnlockedRealms().contains(101L));

        tap(13);
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.editTextPassword)).setText("wedding2019");
        again.findViewById(R.id.buttonOk).performClick();
        // The right password is checked asynchronously; the gallery starts only after the key is
        // stored and realm 101 is unlocked.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertFalse(app.getConfig().getZenfolioVisitorKeyring().isEmpty());
        assertTrue(app.getGroupModel().getUnlockedRealms().contains(101L));

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoSetActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(13L, intent.getLongExtra(PhotoSetActivity.GROUP_ID, 0));
        PhotoSetActivity gallery = Robolectric.buildActivity(PhotoSetActivity.class, intent).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.gridViewPhotos);
        waitFor(() -> grid.getAdapter().getCount() == 3);

        // unlocked: the next tap opens at once
        Dialog latest = ShadowDialog.getLatestDialog();
        tap(13);
        assertEquals(latest, ShadowDialog.getLatestDialog());
        assertEquals(13L, shadowOf(main).getNextStartedActivity().getLongExtra(PhotoSetActivity.GROUP_ID, 0));
    }

    @Test
    public void registrationGalleryAsksForEachRequiredFieldThenOpensAndRemembers() throws Exception {
        tap(14);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GroupSignInDialog);
        assertEquals("Workshop registration", ((TextView) dialog.findViewById(R.id.textViewTitle)).getText().toString());
        EditText name = (EditText) dialog.findViewById(R.id.editTextName);
        EditText email = (EditText) dialog.findViewById(R.id.editTextEmail);

        // A name made only of spaces counts as missing: the info dialog and the field's error both
        // report it.
        name.setText("  ");
        dialog.findViewById(R.id.buttonOk).performClick();
        assertEquals("Name is required", info());
        assertEquals("Name is required", name.getError().toString());

        name.setText("Chris");
        dialog.findViewById(R.id.buttonOk).performClick();
        assertEquals("E-mail is required", info());
        assertEquals("E-mail is required", email.getError().toString());
        assertTrue(dialog.isShowing());
        // While any required field is empty, the form stays open, nothing starts, and no sign-in
        // is recorded for (301, 1).
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(app.getGroupModel().hasSignIn(301, 1));

        email.setText("chris@example.com");
        dialog.findViewById(R.id.buttonOk).performClick();
        // With both fields filled, the sign-in completes asynchronously; the form closes, the
        // sign-in is stored and gallery 14 starts.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertFalse(dialog.isShowing());
        assertTrue(app.getGroupModel().hasSignIn(301, 1));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoSetActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(14L, intent.getLongExtra(PhotoSetActivity.GROUP_ID, 0));

        // registered once: the next tap opens without the form
        Dialog latest = ShadowDialog.getLatestDialog();
        tap(14);
        // The dialog on top is unchanged, so the stored sign-in let the second tap skip the form.
        assertEquals(latest, ShadowDialog.getLatestDialog());
        assertEquals(14L, shadowOf(main).getNextStartedActivity().getLongExtra(PhotoSetActivity.GROUP_ID, 0));
    }
}
