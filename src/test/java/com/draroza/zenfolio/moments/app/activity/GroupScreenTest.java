/*
 * Robolectric tests for a folder's screen, GroupActivity, which lists the sub-folders and
 * galleries that the test service holds in that folder. The shared Screens helpers open
 * activities, read the recorded intents, and pick or press items in the options dialogs. travel()
 * reaches anna's folder 2 through her Moments screen and waits until its 5 rows are loaded and no
 * refresh is running. Rows are looked up by title, and titles are compared as sets, so the tests
 * do not depend on row order.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.TestService;
import com.draroza.zenfolio.moments.app.ZenfolioMomentsApplication;
import com.draroza.zenfolio.moments.app.fragment.GroupFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import static com.draroza.zenfolio.moments.app.TestService.waitFor;
import static com.draroza.zenfolio.moments.app.activity.Screens.choose;
import static com.draroza.zenfolio.moments.app.activity.Screens.chosen;
import static com.draroza.zenfolio.moments.app.activity.Screens.items;
import static com.draroza.zenfolio.moments.app.activity.Screens.press;
import static com.draroza.zenfolio.moments.app.activity.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J9 and J8 (folder/gallery options): a folder's screen lists what the service holds in it. */
@RunWith(RobolectricTestRunner.class)
public class GroupScreenTest {

    private ZenfolioMomentsApplication app;

    @BeforeClass
    public static void startService() {
        // Starts the test service once for the whole class, so every test in it shares the same
        // service.
        TestService.start();
    }

    @Before
    public void setUp() {
        app = (ZenfolioMomentsApplication) RuntimeEnvironment.getApplication();
    }

    private static ListView list(GroupActivity screen) {
        // The list and the swipe view are looked up again on each call inside whatever fragment
        // the container shows, so they follow a fragment that has been replaced.
        return (ListView) Screens.shown(screen, R.id.container).getView().findViewById(R.id.viewGroups);
    }

    private static SwipeRefreshLayout swipe(GroupActivity screen) {
        return (SwipeRefreshLayout) Screens.shown(screen, R.id.container).getView().findViewById(R.id.swipeRefreshView);
    }

    private static HashSet<String> titles(GroupActivity screen) {
        // A HashSet drops row order and duplicate titles, so comparisons check only which titles
        // are present.
        HashSet<String> titles = new HashSet<>();
        for (int i = 0; i < list(screen).getAdapter().getCount(); i++) {
            titles.add(((GroupElement) list(screen).getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private static int row(GroupActivity screen, String title) {
        // Returns the index of the first row with that title. If no row has it, an AssertionError
        // lists the titles that are present.
        for (int i = 0; i < list(screen).getAdapter().getCount(); i++) {
            if (title.equals(((GroupElement) list(screen).getAdapter().getItem(i)).getTitle())) {
                return i;
            }
        }
        throw new AssertionError(title + " not in " + titles(screen));
    }

    /** Long-press on the row with that title: the options of the folder or gallery. */
    private static void options(GroupActivity screen, String title) {
        int row = row(screen, title);
        ListView list = list(screen);
        // Calls the long-click listener directly with a null view, passing the row as both the
        // position and the id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
    }

    /** anna's folder Travel (2), opened from her Moments (its first row), loaded from the service. */
    private GroupActivity travel() throws Exception {
        // Group 1 is loaded into the model, and group 2 is added as one of anna's moments, before
        // her Moments screen is built.
        app.getGroupModel().addGroupElement("anna", app.getZenfolioClient().loadGroup(1, InformationLevel.Full, true).getResult());
        app.getMomentsProvider().addMoment("anna", 2L);
        MainActivity main = Screens.annasMoments(app);
        ListView moments = (ListView) Screens.shown(main, R.id.container).getView().findViewById(R.id.viewAuthorGroups);
        // Waits for both moment rows and for any refresh to end, so the click below acts on a
        // settled list.
        waitFor(() -> moments.getAdapter().getCount() == 2 && !((SwipeRefreshLayout) Screens.shown(main, R.id.container)
                .getView().findViewById(R.id.swipeRefreshView)).isRefreshing());

        // Clicking position 1 must start GroupActivity for group 2 with the username "anna", which
        // the two assertions check.
        moments.performItemClick(null, 1, 1);
        Intent intent = started(main, GroupActivity.class);
        assertEquals(2L, intent.getLongExtra(GroupActivity.GROUP_ID, 0));
        assertEquals("anna", intent.getStringExtra(GroupActivity.USERNAME));
        GroupActivity screen = Screens.open(GroupActivity.class, intent);
        assertTrue(Screens.shown(screen, R.id.container) instanceof GroupFragment);
        // Folder 2 is ready once it shows 5 rows and its refresh has stopped.
        waitFor(() -> list(screen).getAdapter().getCount() == 5 && !swipe(screen).isRefreshing());
        return screen;
    }

    @Test
    public void aFolderMomentOpensItsScreenWithItsSubFoldersAndGalleriesAndASubFolderOpensTheNext() throws Exception {
        GroupActivity screen = travel();
        assertEquals(new HashSet<>(Arrays.asList("Alps 2019", "Beach", "Maria & Tom - Wedding", "Portrait Workshop",
                "Summer Festival 2019")), titles(screen));

        int alps = row(screen, "Alps 2019");
        // Clicking the "Alps 2019" sub-folder starts another GroupActivity for group 3, whose
        // screen lists 2 rows.
        list(screen).performItemClick(null, alps, alps);
        Intent intent = started(screen, GroupActivity.class);
        assertEquals(3L, intent.getLongExtra(GroupActivity.GROUP_ID, 0));
        GroupActivity next = Screens.open(GroupActivity.class, intent);
        waitFor(() -> list(next).getAdapter().getCount() == 2 && !swipe(next).isRefreshing());
        assertEquals(new HashSet<>(Arrays.asList("Mountains", "Alpine Villages")), titles(next));
    }

    @Test
    public void aGalleryThatIsAMomentItselfIsRemovedFromMomentsOnlyAfterAYes() throws Exception {
        // Beach is made a moment once Travel's screen has loaded it into the model
        GroupActivity screen = travel();
        // Gallery 12 becomes a moment only after Travel's screen has loaded it into the model.
        app.getMomentsProvider().addMoment("anna", 12L);

        options(screen, "Beach");
        choose("Remove from moments");
        // Answering No keeps gallery 12's moment, since getMomentForGroup still returns a value
        // above 0.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(app.getGroupModel().getMomentForGroup(12) > 0);
        options(screen, "Beach");
        choose("Remove from moments");
        // Answering Yes removes the moment for gallery 12 only, while folder 2's moment stays.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.getGroupModel().getMomentForGroup(12) <= 0);
        assertTrue(app.getGroupModel().getMomentForGroup(2) > 0);
        waitFor(() -> !swipe(screen).isRefreshing());
    }

    @Test
    public void galleryOptionsShowInfoShareItsLinkAndRefreshIt() throws Exception {
        GroupActivity screen = travel();

        // inside a folder that is a moment, a gallery can be neither added nor removed
        options(screen, "Beach");
        // The options for a gallery inside a folder that is a moment are exactly these three, in
        // this order.
        assertEquals(Arrays.asList("Information", "Share", "Refresh"), items());
        choose("Information");
        // The Information option opens GroupInfoActivity for gallery 12.
        assertEquals(12L, started(screen, GroupInfoActivity.class).getLongExtra(GroupInfoActivity.GROUP_ID, 0));

        options(screen, "Beach");
        choose("Share");
        // The share chooser wraps an ACTION_SEND intent whose subject contains the gallery title.
        // The subject also serves as the assertion's failure message.
        Intent share = chosen(screen);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT), share.getStringExtra(Intent.EXTRA_SUBJECT).contains("Beach"));

        // the local copy is older than the gallery on the service
        PhotoSet stale = (PhotoSet) app.getGroupModel().getGroupElement(12, false);
        // The stored copy gets a different title and a textCn of -1. Its row is now found as "Old
        // title", and the Refresh option reloads the gallery until the model shows "Beach" again.
        stale.setTitle("Old title");
        stale.setTextCn(-1);
        app.getGroupModel().updateGroupElement(12, "anna", stale);
        options(screen, "Old title");
        choose("Refresh");
        waitFor(() -> "Beach".equals(app.getGroupModel().getGroupElement(12, false).getTitle()));
        // The test ends only once the screen has stopped refreshing.
        waitFor(() -> !swipe(screen).isRefreshing());
    }
}
