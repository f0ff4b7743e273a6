/*
 * Exercises the Moments list on MainActivity: the empty state's sample-gallery button, the sort
 * menu, and each row's options for moments and for the photographer. A helper stores anna's
 * Portraits and Travel as moments in that order, opens her Moments, and waits until the three rows
 * are present and no refresh is running. Rows are read back from the adapter as login names or
 * group titles. Dialogs and choice lists are driven through the Screens helpers, and started
 * screens are checked through the intents MainActivity records.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.draroza.zenfolio.core.DataProvider;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.User;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.TestService;
import com.draroza.zenfolio.moments.app.ZenfolioMomentsApplication;
import com.draroza.zenfolio.moments.app.core.Constants;
import com.draroza.zenfolio.moments.app.core.MomentsProvider;
import com.draroza.zenfolio.moments.app.fragment.MomentsFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import static com.draroza.zenfolio.moments.app.TestService.waitFor;
import static com.draroza.zenfolio.moments.app.activity.Screens.choose;
import static com.draroza.zenfolio.moments.app.activity.Screens.chosen;
import static com.draroza.zenfolio.moments.app.activity.Screens.press;
import static com.draroza.zenfolio.moments.app.activity.Screens.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6, J7, J8: the Moments list of the launcher, its sample-gallery button, sorting and row options. */
@RunWith(RobolectricTestRunner.class)
public class MomentsScreenTest {

    private ZenfolioMomentsApplication app;

    @BeforeClass
    public static void startService() {
        TestService.start();
    }

    @Before
    public void setUp() {
        app = (ZenfolioMomentsApplication) RuntimeEnvironment.getApplication();
    }

    /** anna's galleries Portraits (16) then, a little later, her folder Travel (2) are moments. */
    private MainActivity momentsPortraitsThenTravel() throws Exception {
        // Portraits (16) is added 5 ms before Travel (2). The default order therefore puts
        // Portraits first, and "Newest first" puts Travel first.
        app.getGroupModel().addGroupElement("anna", app.getZenfolioClient().loadGroup(1, InformationLevel.Full, true).getResult());
        app.getMomentsProvider().addMoment("anna", 16L);
        Thread.sleep(5);
        app.getMomentsProvider().addMoment("anna", 2L);
        MainActivity main = Screens.annasMoments(app);
        // Also waiting for the refresh to end keeps a late reload from rebuilding the list under a
        // test.
        waitFor(() -> list(main).getAdapter().getCount() == 3 && !swipe(main).isRefreshing());
        return main;
    }

    private static ListView list(MainActivity main) {
        return (ListView) Screens.shown(main, R.id.container).getView().findViewById(R.id.viewAuthorGroups);
    }

    private static SwipeRefreshLayout swipe(MainActivity main) {
        return (SwipeRefreshLayout) Screens.shown(main, R.id.container).getView().findViewById(R.id.swipeRefreshView);
    }

    private static String[] rows(MainActivity main) {
        ListView list = list(main);
        // The photographer row is a User. Every other item is cast to MomentObject, so any other
        // item type would fail the cast.
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            Object item = list.getAdapter().getItem(i);
            rows[i] = item instanceof User ? ((User) item).getLoginName()
                    : ((MomentsProvider.MomentObject) item).getGroup().getTitle();
        }
        return rows;
    }

    /** Taps the options icon of a row. */
    private static void options(MainActivity main, int row) {
        ListView list = list(main);
        // getView builds a new row view from the adapter rather than using a visible child, and
        // that view's options icon carries the click handler.
        list.getAdapter().getView(row, null, list).findViewById(R.id.imageViewOptions).performClick();
    }

    @Test
    public void sampleGalleryButtonOfTheEmptyListOpensTheSamplePage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> Screens.shown(main, R.id.container) instanceof MomentsFragment);
        // Nothing was stored, so the list is empty and the sample button is offered.
        assertEquals(0, list(main).getAdapter().getCount());

        Screens.shown(main, R.id.container).getView().findViewById(R.id.buttonOpenSampleGallery).performClick();
        // Before the sample opens, a dialog explains how to delete it. The failure message lists
        // every text on screen.
        assertTrue(Screens.texts(), Screens.texts().contains(app.getString(R.string.how_to_delete_the_sample_gallery)));
        press(DialogInterface.BUTTON_POSITIVE);

        Intent intent = started(main, WebViewActivity.class);
        // The positive button starts the web screen with the sample URL as intent data, and its
        // web view then loads that URL.
        assertEquals(Constants.SAMPLE_GALLERY_URL, intent.getDataString());
        WebViewActivity web = Screens.open(WebViewActivity.class, intent);
        assertEquals(Constants.SAMPLE_GALLERY_URL, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void sortingTheMomentsChangesTheStoredOrderAndTheList() throws Exception {
        MainActivity main = momentsPortraitsThenTravel();
        // Default order: the photographer, then Portraits, then Travel.
        assertArrayEquals(new String[] {"anna", "Portraits", "Travel"}, rows(main));

        shadowOf(main).clickMenuItem(R.id.menu_sort);
        assertEquals(Arrays.asList("Newest first", "Oldest first"), Screens.items());
        choose("Newest first");
        // The choice is saved in the config and the list reorders at once.
        assertEquals(DataProvider.MomentsSortOrder.NEWEST_FIRST, app.getConfig().getMomentsSortOrder());
        assertArrayEquals(new String[] {"anna", "Travel", "Portraits"}, rows(main));
        // Waits for the reload started by the sort to finish.
        waitFor(() -> !swipe(main).isRefreshing());
    }

    @Test
    public void momentOptionsShowInfoAndRefreshTheMomentFromTheService() throws Exception {
        MainActivity main = momentsPortraitsThenTravel();

        options(main, 1);
        choose("Information");
        // Row 1 is Portraits, so its info screen receives group id 16.
        assertEquals(16L, started(main, GroupInfoActivity.class).getLongExtra(GroupInfoActivity.GROUP_ID, 0));

        // the local copy is older than the gallery on the service: refresh loads it again
        PhotoSet stale = (PhotoSet) app.getGroupModel().getGroupElement(16, false);
        stale.setTitle("Old title");
        stale.setTextCn(-1);
        app.getGroupModel().updateGroupElement(16, "anna", stale);
        options(main, 1);
        choose("Refresh");
        waitFor(() -> "Portraits".equals(app.getGroupModel().getGroupElement(16, false).getTitle()));
    }

    @Test
    public void deletingAMomentAsksFirstAndNoKeepsIt() throws Exception {
        MainActivity main = momentsPortraitsThenTravel();

        // Row 2 is Travel (2).
        options(main, 2);
        choose("Delete");
        assertTrue(Screens.texts(), Screens.texts().contains("Do you really want to delete this group from moments?"));
        press(DialogInterface.BUTTON_NEGATIVE);
        // A positive moment value means the group is still a moment. After Yes, the value drops to
        // zero or below.
        assertTrue(app.getGroupModel().getMomentForGroup(2) > 0);

        options(main, 2);
        choose("Delete");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.getGroupModel().getMomentForGroup(2) <= 0);
        // The list then shows only anna and Portraits.
        waitFor(() -> Arrays.equals(new String[] {"anna", "Portraits"}, rows(main)) && !swipe(main).isRefreshing());
    }

    @Test
    public void photographerOptionsMailThemAndDeleteAllTheirMomentsAfterAYes() throws Exception {
        MainActivity main = momentsPortraitsThenTravel();

        options(main, 0);
        choose("About");
        // About opens the photographer's about screen with her login as the USERNAME extra.
        assertEquals("anna", started(main, UserAboutActivity.class).getStringExtra(UserAboutActivity.USERNAME));

        options(main, 0);
        choose("E-mail");
        // The intent returned by Screens.chosen is a send intent addressed to anna.
        Intent mail = chosen(main);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"anna@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        options(main, 0);
        choose("Delete moments");
        press(DialogInterface.BUTTON_NEGATIVE);
        // No keeps both of her moments. Yes removes both, and the list then has no rows at all,
        // including the photographer row.
        assertEquals(2, app.getGroupModel().getUserMoments("anna").size());
        options(main, 0);
        choose("Delete moments");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, app.getGroupModel().getUserMoments("anna").size());
        waitFor(() -> list(main).getAdapter().getCount() == 0);
    }

    @Test
    public void aRowReusedForAMomentWithoutTitlePhotoDropsTheOtherThumbnail() throws Exception {
        MainActivity main = momentsPortraitsThenTravel();
        ListView list = list(main);
        ImageView photo = (ImageView) list.getChildAt(1).findViewById(R.id.imageViewPhoto);
        // Polls for up to 15 s for Portraits' title photo. Each pass idles the main looper by one
        // 16 ms frame and sleeps briefly, so the loader's work can reach the view.
        long end = System.currentTimeMillis() + 15000;
        while (photo.getDrawable() == null) {
            assertTrue("Portraits' title photo not shown", System.currentTimeMillis() < end);
            // Picasso starts once the row is drawn: let frames pass
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(20);
        }

        // the Travel folder has no title photo; its row takes over the view of the Portraits row
        ((Group) ((MomentsProvider.MomentObject) list.getAdapter().getItem(2)).getGroup()).setTitlePhoto(null);
        // Passing the Portraits row as convertView makes the adapter reuse that view for Travel,
        // whose title photo was just cleared.
        list.getAdapter().getView(2, list.getChildAt(1), list);
        Drawable shown = photo.getDrawable();
        // The reused view must show no image, or one with no size, rather than the Portraits
        // thumbnail.
        assertTrue(String.valueOf(shown), shown == null || shown.getIntrinsicWidth() <= 0);
    }

    @Test
    public void theMomentsListInAScreenThatHasNoMomentsToGiveStaysEmpty() {
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        // A MomentsFragment placed in AboutActivity gets no moments there, so its list stays
        // empty. The activity is then taken through pause, stop and destroy to run the fragment's
        // teardown.
        MomentsFragment moments = MomentsFragment.newInstance("anna");
        about.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, moments).commitNow();
        assertEquals(0, ((ListView) moments.getView().findViewById(R.id.viewAuthorGroups)).getAdapter().getCount());
        about.pause().stop().destroy();
    }
}
