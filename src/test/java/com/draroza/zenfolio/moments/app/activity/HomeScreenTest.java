/*
 * Launches MainActivity under Robolectric against the shared service and checks what the start
 * screen shows. The checks cover the Moments section and the drawer's switching, the passcode
 * dialog that gates entry, the photographer carousel with its theme switch, and the Moments list
 * with its pull-to-refresh. State is prepared through the application's providers, models and
 * preferences before each launch. Asynchronous results are awaited with waitFor conditions, and
 * the fragment in the container view tells which section is showing.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.TestService;
import com.draroza.zenfolio.moments.app.ZenfolioMomentsApplication;
import com.draroza.zenfolio.moments.app.core.MomentsProvider;
import com.draroza.zenfolio.moments.app.dialog.PasscodeEnterDialog;
import com.draroza.zenfolio.moments.app.fragment.DownloadFragment;
import com.draroza.zenfolio.moments.app.fragment.MomentsFragment;
import com.draroza.zenfolio.moments.app.fragment.UserInfoViewFragment2;
import com.draroza.zenfolio.moments.app.fragment.UserSelectionFragment;
import com.draroza.zenfolio.model.dto.InformationLevel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.draroza.zenfolio.moments.app.TestService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J1, J2, J5, J7: the launcher, its drawer, the passcode gate, the photographer carousel, Moments. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private ZenfolioMomentsApplication app;

    @BeforeClass
    public static void startService() {
        TestService.start();
    }

    @Before
    public void setUp() {
        app = (ZenfolioMomentsApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the fragment currently in the main container, or null before the first section is
     * attached.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Loads the photographer's profile as the app does, so the model knows the photographer. */
    private void knowPhotographer(final String login) throws Exception {
        // Requests the profile for the login with false as the second argument, then waits until
        // the group model has recorded that user.
        app.getUserInfoProvider().getUserInfo(login, false);
        waitFor(() -> app.getGroupModel().hasUser(login));
    }

    @Test
    public void launcherLandsOnMomentsAndTheDrawerSwitchesSections() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first section is attached asynchronously, so the test waits for any fragment before
        // checking its type.
        waitFor(() -> shown(activity) != null);
        assertTrue(shown(activity) instanceof MomentsFragment);
        // Waiting for the visitor token makes the banner check below run after the connection
        // attempt.
        waitFor(() -> app.getAuthProvider().getVisitorAuthToken() != null);
        // connected: the connection-problem banner stays hidden
        assertEquals(View.GONE, activity.findViewById(R.id.linerLayoutConnectionProblems).getVisibility());

        // The drawer fragment's root view is a ListView. Clicking position 1 switches to
        // Downloads, and position 0 switches back to Moments.
        ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(null, 1, 1);
        waitFor(() -> shown(activity) instanceof DownloadFragment);
        drawer.performItemClick(null, 0, 0);
        waitFor(() -> shown(activity) instanceof MomentsFragment);
        // Home's Moments is the root screen: Back leaves
        activity.onBackPressed();
        // Back from the root section finishes the activity rather than popping a fragment.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passcodeGateLetsOnlyTheRightPasscodeIn() throws Exception {
        // Turns the lock on and stores the code "1234" in the default preferences under the app's
        // own key strings. Both are committed before the launch reads them.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.passcode_lock), true)
                .putString(app.getString(R.string.passcode_), "1234").commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The gate opens during setup, so it is the latest dialog right after the launch.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PasscodeEnterDialog);
        assertEquals("Enter passcode", ((TextView) dialog.findViewById(android.R.id.title)).getText().toString());
        EditText passcode = (EditText) dialog.findViewById(R.id.editTextPassword);
        Button ok = (Button) dialog.findViewById(R.id.buttonOk);

        // An empty entry and a wrong code are both rejected: the dialog stays open and the
        // application flag stays false.
        for (String wrong : new String[] {"", "4321"}) {
            passcode.setText(wrong);
            ok.performClick();
            assertTrue(dialog.isShowing());
            assertFalse(app.isPasscodeChecked());
        }
        passcode.setText("1234");
        ok.performClick();
        assertFalse(dialog.isShowing());
        // Only the matching code closes the dialog and marks the application as checked.
        assertTrue(app.isPasscodeChecked());

        // once checked, the next screen does not ask again
        Robolectric.buildActivity(MainActivity.class).setup();
        // The flag lives on the application, so a second launch in the same run shows no new
        // dialog.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancellingThePasscodeLeavesTheApp() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.passcode_lock), true)
                .putString(app.getString(R.string.passcode_), "1234").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cancel on the gate finishes the activity and leaves the flag unset.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(app.isPasscodeChecked());
    }

    @Test
    public void pickingAPhotographerOpensTheirMomentsInTheirTheme() throws Exception {
        // With two photographers known, the launcher shows the selection carousel instead of
        // Moments.
        knowPhotographer("anna");
        knowPhotographer("ben");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> shown(activity) instanceof UserSelectionFragment);
        ViewPager pager = (ViewPager) shown(activity).getView().findViewById(R.id.viewPagerContent);
        // The pager has one page per known photographer.
        assertEquals(2, pager.getAdapter().getCount());
        // the carousel page shows the photographer's logo
        ImageView logo = (ImageView) shown(activity).getView().findViewById(R.id.imageViewLogo);
        // The logo loads asynchronously. Each poll advances the main looper by one 16 ms frame so
        // queued image callbacks can run.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            return logo.getDrawable() != null;
        });

        // ben's site options ask for the dark theme: the screen is recreated in it
        activity.onUserSelectionFragmentClicked("ben");
        // Choosing ben stores the theme from his site options and makes him the current
        // photographer.
        assertEquals(Config.AppTheme.DARK, app.getConfig().getAppTheme());
        assertEquals("ben", app.getConfig().getCurrentPhotographerName());

        // anna keeps the light theme: at the next start her Moments open at once
        app.getConfig().setAppTheme(Config.AppTheme.LIGHT);
        app.getConfig().setCurrentPhotographerName("anna");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(again) instanceof MomentsFragment);
        assertEquals(Config.AppTheme.LIGHT, app.getConfig().getAppTheme());
        // The launch also records anna as the photographer login used for authentication.
        assertEquals("anna", app.getConfig().getZenfolioAuthPhotographerLogin());
    }

    @Test
    public void momentsListLoadsFromTheServiceAndRefreshesOnPull() throws Exception {
        // Stores anna's group 1 and makes its element 16 a moment, so the list has her
        // photographer row plus one moment row.
        app.getGroupModel().addGroupElement("anna", app.getZenfolioClient().loadGroup(1, InformationLevel.Full, true).getResult());
        app.getMomentsProvider().addMoment("anna", 16L);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(activity) instanceof MomentsFragment);
        View view = shown(activity).getView();
        ListView list = (ListView) view.findViewById(R.id.viewAuthorGroups);
        // There are two rows: index 0 is the photographer and index 1 is the moment.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertTrue(list.getAdapter().getItem(1) instanceof MomentsProvider.MomentObject);

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshView);
        // the pull gesture ends in the layout's refresh listener
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The listener itself switches the spinner on, and the reload switches it off again.
        assertTrue(swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing());
        // After the reload, the same two rows remain.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void aCarouselPageMadeWithoutArgumentsShowsItsPhotographer() throws Exception {
        UserSelectionActivity screen = Robolectric.buildActivity(UserSelectionActivity.class).setup().get();
        // Built with the no-argument constructor. The page gets its login and providers through
        // initialize rather than through fragment arguments.
        UserInfoViewFragment2 page = new UserInfoViewFragment2();
        page.initialize("anna", app.getUserInfoProvider(), app.getImageLoader());
        // commitNow attaches the page synchronously, so its view exists on the next line.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        TextView name = (TextView) page.getView().findViewById(R.id.textViewUsername);
        // The name comes from the loaded profile, so the test waits until the text matches.
        waitFor(() -> "Anna Lindqvist".equals(name.getText().toString()));
    }
}
