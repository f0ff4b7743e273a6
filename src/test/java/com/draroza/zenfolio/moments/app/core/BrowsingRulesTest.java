/*
 * Robolectric tests of the order in which rows come out: the Moments list across photographers,
 * and the contents of one folder under each sort option the config offers. Each helper writes the
 * chosen order into the config, then takes a provider from the app and reads it row by row, so the
 * order is applied when the rows are read. The Moments helper refreshes and waits for a result
 * callback, while the folder helper reads what the group model already holds, so the folder test
 * refreshes that folder once before using it.
 */
package com.draroza.zenfolio.moments.app.core;

import com.draroza.zenfolio.core.DataProvider;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.User;
import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.TestService;
import com.draroza.zenfolio.moments.app.ZenfolioMomentsApplication;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.draroza.zenfolio.moments.app.TestService.call;
import static com.draroza.zenfolio.moments.app.TestService.waitFor;
import static org.junit.Assert.assertEquals;

/** The orders the Moments list and the folder screens show their rows in (J7, J9). */
@RunWith(RobolectricTestRunner.class)
public class BrowsingRulesTest {

    private ZenfolioMomentsApplication app;

    @BeforeClass
    public static void startService() {
        TestService.start();
    }

    @Before
    public void setUp() {
        app = (ZenfolioMomentsApplication) RuntimeEnvironment.getApplication();
    }

    /** The rows of all Moments after a refresh in the given order: photographer, then titles. */
    private List<String> moments(DataProvider.MomentsSortOrder order) throws Exception {
        app.getConfig().setMomentsSortOrder(order);
        // The refresh runs on every call of the helper, after the order has been set, so each call
        // returns rows built under that order.
        MomentsProvider moments = app.getMomentsProvider(null);
        List<String> calls = TestService.calls();
        moments.registerOnUpdateListener(TestService.recorder(MomentsProvider.OnMomentsProviderListener.class, calls));
        moments.refresh();
        waitFor(() -> call(calls, "onMomentsProviderRefreshSuccess") != null || call(calls, "onMomentsProviderRefreshError") != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < moments.getCount(); i++) {
            Object item = moments.getItem(i);
            // A row is a photographer header shown by its login name, a plain String, or a moment
            // shown by its group's title; any other type would fail the last cast.
            rows.add(item instanceof User ? ((User) item).getLoginName() : item instanceof String ? (String) item
                    : ((MomentsProvider.MomentObject) item).getGroup().getTitle());
        }
        return rows;
    }

    /** The titles of folder Travel's sub-folders and galleries in the given order. */
    private List<String> travel(Config.GroupSortOrder order) {
        app.getConfig().setGroupSortOrder(order);
        // Folder 2 is read without a refresh, so its rows are whatever the group model holds at
        // that moment.
        GroupProvider travel = app.getGroupProvider("anna", 2);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < travel.getCount(); i++) {
            titles.add(((GroupElement) travel.getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void momentsAreGroupedByPhotographerAndOrderedByTheDateTheyWereAdded() throws Exception {
        // Both photographers' roots go into the model so that moment ids 21, 16 and 2 resolve to
        // titled groups.
        app.getGroupModel().addGroupElement("anna", app.getZenfolioClient().loadGroup(1, InformationLevel.Full, true).getResult());
        app.getGroupModel().addGroupElement("ben", app.getZenfolioClient().loadGroup(20, InformationLevel.Full, true).getResult());
        // The 5 ms sleeps give the three moments distinct add times: the second photographer's is
        // oldest, then Portraits (16), then Travel (2).
        app.getMomentsProvider().addMoment("ben", 21L);
        Thread.sleep(5);
        app.getMomentsProvider().addMoment("anna", 16L);
        Thread.sleep(5);
        app.getMomentsProvider().addMoment("anna", 2L);

        // Only the two entries of the first photographer swap between the two date orders; the
        // photographer headers keep their place, so grouping comes before date.
        assertEquals(Arrays.asList("anna", "Travel", "Portraits", "ben", "Mountains at Dawn"),
                moments(DataProvider.MomentsSortOrder.NEWEST_FIRST));
        assertEquals(Arrays.asList("anna", "Portraits", "Travel", "ben", "Mountains at Dawn"),
                moments(DataProvider.MomentsSortOrder.OLDEST_FIRST));
        // no order chosen: still grouped by photographer, the dates ascending as the store reads them
        assertEquals(Arrays.asList("anna", "Portraits", "Travel", "ben", "Mountains at Dawn"),
                moments(DataProvider.MomentsSortOrder.NONE));
    }

    /**
     * The folder is refreshed once so its five children are in the model before the helper reads
     * them under each order.
     */
    @Test
    public void aFoldersElementsAreOrderedByCreationDateOrByName() throws Exception {
        GroupProvider loader = app.getGroupProvider("anna", 2);
        List<String> calls = TestService.calls();
        loader.registerOnUpdateListener(TestService.recorder(GroupProvider.OnGroupProviderListener.class, calls));
        loader.refresh();
        waitFor(() -> call(calls, "onGroupUpdateSuccess") != null || call(calls, "onGroupUpdateError") != null);

        // created: Beach 2018-06-10, Portrait Workshop 2019-04-06, Wedding 2019-05-18, Alps 2019-07-20, Festival 2019-08-12
        assertEquals(Arrays.asList("Summer Festival 2019", "Alps 2019", "Maria & Tom - Wedding", "Portrait Workshop", "Beach"),
                travel(Config.GroupSortOrder.NEWEST_FIRST));
        assertEquals(Arrays.asList("Beach", "Portrait Workshop", "Maria & Tom - Wedding", "Alps 2019", "Summer Festival 2019"),
                travel(Config.GroupSortOrder.OLDEST_FIRST));
        assertEquals(Arrays.asList("Alps 2019", "Beach", "Maria & Tom - Wedding", "Portrait Workshop", "Summer Festival 2019"),
                travel(Config.GroupSortOrder.NAME_ASC));
        // NAME_DESC is the exact reverse of NAME_ASC.
        assertEquals(Arrays.asList("Summer Festival 2019", "Portrait Workshop", "Maria & Tom - Wedding", "Beach", "Alps 2019"),
                travel(Config.GroupSortOrder.NAME_DESC));

        // an element whose row is gone has no date: it goes last, the others by their dates
        app.getGroupModel().removeGroupElement(12L);
        assertEquals(Arrays.asList("Alps 2019", "Beach", "Maria & Tom - Wedding", "Portrait Workshop", "Summer Festival 2019"),
                travel(Config.GroupSortOrder.NAME_ASC));
        assertEquals(Arrays.asList("Portrait Workshop", "Maria & Tom - Wedding", "Alps 2019", "Summer Festival 2019", "Beach"),
                travel(Config.GroupSortOrder.OLDEST_FIRST));
        assertEquals(Arrays.asList("Summer Festival 2019", "Alps 2019", "Maria & Tom - Wedding", "Portrait Workshop", "Beach"),
                travel(Config.GroupSortOrder.NEWEST_FIRST));
    }
}
