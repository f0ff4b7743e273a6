/*
 * Checks the public gallery search from end to end under Robolectric. The home screen turns a
 * query into an ACTION_SEARCH intent for the search screen. That screen loads the matching
 * galleries from the test service into its list and opens the photo set screen for a tapped row. A
 * search screen started without that action finishes during creation. Each test builds its own
 * activities, and the shared test service is started once for the class.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.widget.ListView;

import com.draroza.zenfolio.model.dto.GroupElement;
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
import org.robolectric.android.controller.ActivityController;

import static com.draroza.zenfolio.moments.app.TestService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J30: searching public galleries. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    private ZenfolioMomentsApplication app;

    @BeforeClass
    public static void startService() {
        // Runs once before any test of the class, so the loads made by the activities below get
        // answers from the service.
        TestService.start();
    }

    @Before
    public void setUp() {
        app = (ZenfolioMomentsApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void searchListsTheMatchingGalleriesAndOpensOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showSearchActivity("beach");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEARCH, intent.getAction());
        assertEquals("beach", intent.getStringExtra(SearchManager.QUERY));

        // The intent captured from the home screen is reused as it is, so the search screen sees
        // exactly the action and query that showSearchActivity produced.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        assertEquals("beach", search.getSupportActionBar().getTitle().toString());
        ListView list = (ListView) search.findViewById(R.id.viewGroups);
        // The list fills asynchronously, so the test polls until the adapter exists and holds
        // exactly two rows before reading them.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // the public beach gallery and the wedding on the beach (its photos stay locked)
        assertEquals("Beach", ((GroupElement) list.getAdapter().getItem(0)).getTitle());
        // The second row is checked by its id, 13, not by its title.
        assertEquals(13L, ((GroupElement) list.getAdapter().getItem(1)).getId());
        // a list of galleries has no single element to show Info for
        assertNotNull(shadowOf(search).getOptionsMenu().findItem(R.id.menu_sort));
        assertNull(shadowOf(search).getOptionsMenu().findItem(R.id.menu_info));

        // Tapping row 0, the Beach gallery, must start the photo set screen with that gallery's
        // id, 12, as GROUP_ID.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(PhotoSetActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(12L, opened.getLongExtra(PhotoSetActivity.GROUP_ID, 0));
    }

    @Test
    public void searchScreenWithoutASearchFinishes() {
        // The intent carries a query extra but no action, which sets it apart from the intent
        // built in the first test.
        Intent intent = new Intent(app, SearchActivity.class).putExtra(SearchManager.QUERY, "beach");
        // as on a device: a screen finished in onCreate goes straight to onDestroy
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).create();
        // Only create() has run, yet the screen must already be finishing.
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }
}
