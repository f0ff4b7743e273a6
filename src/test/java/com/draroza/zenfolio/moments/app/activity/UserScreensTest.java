/*
 * Drives a photographer's screens as a client would, using the Screens helpers to open anna's
 * Moments screen and follow the intents it starts. The tabbed user screen is checked tab by tab.
 * page() moves the ViewPager and returns the fragment that is now resumed and visible. galleries()
 * collects a gallery list's titles once the list has loaded, and rows() flattens the Info page
 * into "Title: Description" lines. Other tests check that adding a Recent gallery to Moments needs
 * a Yes, and that the About screen shows the name, bio and logo.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.TestService;
import com.draroza.zenfolio.moments.app.ZenfolioMomentsApplication;
import com.draroza.zenfolio.moments.app.fragment.PhotoSetListFragment;
import com.draroza.zenfolio.moments.app.fragment.UserAboutFragment;
import com.draroza.zenfolio.moments.app.fragment.UserInfoViewFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static com.draroza.zenfolio.moments.app.TestService.waitFor;
import static com.draroza.zenfolio.moments.app.activity.Screens.choose;
import static com.draroza.zenfolio.moments.app.activity.Screens.press;
import static com.draroza.zenfolio.moments.app.activity.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J10, J29 (and J8 from a photographer's galleries): a photographer's tabs and "About" page. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    private ZenfolioMomentsApplication app;

    @BeforeClass
    public static void startService() {
        TestService.start();
    }

    @Before
    public void setUp() {
        app = (ZenfolioMomentsApplication) RuntimeEnvironment.getApplication();
    }

    /** anna's tabs, opened from her Moments screen. */
    private UserContentActivity annasTabs() throws Exception {
        MainActivity main = Screens.annasMoments(app);
        main.showUserInfoActivity("anna");
        Intent intent = started(main, UserContentActivity.class);
        // The USERNAME extra must name anna, since it tells the screen whose tabs to show.
        assertEquals("anna", intent.getStringExtra(UserContentActivity.USERNAME));
        return Screens.open(UserContentActivity.class, intent);
    }

    /** The page of the tab, once the user has moved to it. */
    private static Fragment page(UserContentActivity screen, int tab) {
        ((ViewPager) screen.findViewById(R.id.viewPagerContent)).setCurrentItem(tab);
        // Idling lets the pager attach and resume the page it moved to before the fragments are
        // scanned.
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // Pages next to the current one can be resumed as well; the user visible hint picks
            // out the one the pager shows.
            if (fragment.isResumed() && fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        // Reached when no fragment is both resumed and visible after the move.
        throw new AssertionError("no page for tab " + tab);
    }

    private static Set<String> galleries(Fragment page) throws Exception {
        assertTrue(page instanceof PhotoSetListFragment);
        ListView list = (ListView) page.getView().findViewById(R.id.viewGroups);
        // Gallery lists load asynchronously; the wait needs at least one row, so a tab with no
        // galleries would never satisfy it.
        waitFor(() -> list.getAdapter().getCount() > 0);
        // A set, so row order and duplicate titles don't affect the comparison.
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((GroupElement) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private static String rows(Fragment info) {
        ViewGroup rows = (ViewGroup) info.getView().findViewById(R.id.viewContent);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            all.append(((TextView) rows.getChildAt(i).findViewById(R.id.textViewTitle)).getText()).append(": ")
                    .append(((TextView) rows.getChildAt(i).findViewById(R.id.textViewDescription)).getText()).append('\n');
        }
        return all.toString();
    }

    @Test
    public void aPhotographersTabsShowTheirInfoRecentAndFeaturedGalleries() throws Exception {
        UserContentActivity screen = annasTabs();
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Info", tabs.getTabAt(0).getText().toString());

        Fragment info = page(screen, 0);
        assertTrue(info instanceof UserInfoViewFragment);
        // The Info rows fill in after a load, so the test waits for the email row before reading
        // the others.
        waitFor(() -> rows(info).contains("Email: anna@example.com"));
        // Matching the three lines in one string also checks that those rows are adjacent and in
        // this order.
        assertTrue(rows(info), rows(info).contains("First Name: Anna\nLast Name: Lindqvist\nLogin Name: anna\n"));
        // The action bar title changes to the full name only after the user's details load.
        waitFor(() -> "Anna Lindqvist".equals(String.valueOf(screen.getSupportActionBar().getTitle())));

        assertEquals("Recent", tabs.getTabAt(1).getText().toString());
        // Beach appears in both Recent and Featured, so the two tabs are expected to overlap.
        assertEquals(new HashSet<>(Arrays.asList("Beach", "Mountains", "Alpine Villages")), galleries(page(screen, 1)));
        assertEquals("Featured", tabs.getTabAt(2).getText().toString());
        assertEquals(new HashSet<>(Arrays.asList("Beach", "Portraits")), galleries(page(screen, 2)));
    }

    @Test
    public void aGalleryOfTheRecentTabIsAddedToMomentsOnlyAfterAYes() throws Exception {
        Fragment recent = page(annasTabs(), 1);
        // Called only to wait until the Recent list has loaded; the titles it returns are not
        // used.
        galleries(recent);
        ListView list = (ListView) recent.getView().findViewById(R.id.viewGroups);
        int beach = 0;
        // Finds Beach's row by title rather than by position; the loop assumes Beach is in the
        // list.
        while (!"Beach".equals(((GroupElement) list.getAdapter().getItem(beach)).getTitle())) {
            beach++;
        }
        final int row = beach;

        // A long press opens the row's options, choose picks "Add to moments", and press answers
        // the confirmation that follows.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        choose("Add to moments");
        press(DialogInterface.BUTTON_NEGATIVE);
        // After No, gallery 12 (Beach) has no moment, which getMomentForGroup reports as zero or
        // less.
        assertTrue(app.getGroupModel().getMomentForGroup(12) <= 0);
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        choose("Add to moments");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.getGroupModel().getMomentForGroup(12) > 0);
    }

    @Test
    public void aPhotographersAboutPageShowsTheirNameAndBio() throws Exception {
        // Group 1 is loaded in full into anna's model, and gallery 16 is added as a moment, so her
        // Moments list holds two rows.
        app.getGroupModel().addGroupElement("anna", app.getZenfolioClient().loadGroup(1, InformationLevel.Full, true).getResult());
        app.getMomentsProvider().addMoment("anna", 16L);
        MainActivity main = Screens.annasMoments(app);
        ListView moments = (ListView) Screens.shown(main, R.id.container).getView().findViewById(R.id.viewAuthorGroups);
        waitFor(() -> moments.getAdapter().getCount() == 2);
        // The options button of the first row is clicked on a freshly made row view; choose then
        // picks About from the menu that opens.
        moments.getAdapter().getView(0, null, moments).findViewById(R.id.imageViewOptions).performClick();
        choose("About");

        UserAboutActivity about = Screens.open(UserAboutActivity.class, started(main, UserAboutActivity.class));
        Fragment page = Screens.shown(about, R.id.fragmentContainer);
        assertTrue(page instanceof UserAboutFragment);
        TextView name = (TextView) page.getView().findViewById(R.id.textViewUsername);
        // The name loads asynchronously and is expected in lower case exactly as written.
        waitFor(() -> "anna lindqvist".equals(name.getText().toString()));
        assertEquals("Travel and portrait photographer.", ((TextView) page.getView().findViewById(R.id.textViewBio)).getText().toString());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.imageViewLogo).getVisibility());

        about.findViewById(R.id.buttonOk).performClick();
        assertTrue(about.isFinishing());
    }
}
