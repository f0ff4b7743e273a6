/*
 * Robolectric tests that drive the full-screen photo viewer the way a user would. setUp loads a
 * group, opens gallery 10 from the main screen and waits for its grid to fill. Each test then taps
 * a cell or the play menu item and builds the viewer from the intent the gallery started. Helpers
 * find the pager and its page fragments, advance the main looper's virtual clock and send touch
 * events. Photos load outside the main thread, so the tests wait for them by idling frames and
 * sleeping in real time, up to a 15-second limit. The shadow's create listener collects every
 * MediaPlayer so the slideshow tests can check its state, and tearDown clears that listener.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.TestService;
import com.draroza.zenfolio.moments.app.ZenfolioMomentsApplication;
import com.draroza.zenfolio.moments.app.fragment.PhotoSetPagerFragment;
import com.draroza.zenfolio.moments.app.fragment.PhotoViewFragment;
import com.draroza.zenfolio.view.ClickDetectingShareActionProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.draroza.zenfolio.moments.app.TestService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 to J15: a photo full screen from the grid, paging, the chrome on tap, the slideshow and its music, a video. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    /**
     * Song used by the slideshow tests; each registers media info for it with ShadowMediaPlayer so
     * the shadow player can prepare and start it.
     */
    private static final Uri SONG = Uri.parse("content://media/external/audio/media/7");

    private ZenfolioMomentsApplication app;
    private PhotoSetActivity gallery;
    /**
     * Filled by the ShadowMediaPlayer create listener; JUnit builds a new test instance per test,
     * so each test starts with an empty list.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @BeforeClass
    public static void startService() {
        // Started once for the class; setUp loads group 3 from this service through the app's
        // client.
        TestService.start();
    }

    @Before
    public void setUp() throws Exception {
        app = (ZenfolioMomentsApplication) RuntimeEnvironment.getApplication();
        TestService.forgetFileProviderRoots();
        // Registers the loaded group under the test login so the group model can resolve gallery
        // 10 in the next steps.
        app.getGroupModel().addGroupElement("anna", app.getZenfolioClient().loadGroup(3, InformationLevel.Full, true).getResult());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showGroupElementWithAuthentication(app.getGroupModel().getGroupElement(10, false), null);
        // The main screen only records the start of PhotoSetActivity; building the activity from
        // that recorded intent gives the gallery every test starts from.
        gallery = Robolectric.buildActivity(PhotoSetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.gridViewPhotos);
        // The grid fills asynchronously, and the tests rely on all three items being there (for
        // example the "n/3" subtitles).
        waitFor(() -> grid.getAdapter().getCount() == 3);
        // Registered after the gallery is built, so players created during setUp are not
        // collected; the slideshow test expects exactly one entry.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        // The create listener is static shadow state; clearing it stops a later test from adding
        // players to this instance's list.
        ShadowMediaPlayer.setCreateListener(null);
    }

    /** Taps a cell of the gallery's grid and opens the viewer it starts. */
    private PhotoSetPagerActivity tapCell(int position) {
        GridView grid = (GridView) gallery.findViewById(R.id.gridViewPhotos);
        // The cell's view comes from the adapter, and the position doubles as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return startViewer();
    }

    private PhotoSetPagerActivity startViewer() {
        // getNextStartedActivity consumes the recorded intent, so each call needs a new start by
        // the gallery.
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PhotoSetPagerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PhotoSetPagerActivity.class, intent).setup().get();
    }

    private static ViewPager pager(PhotoSetPagerActivity viewer) {
        // the pager is the fragment's root view (it takes the <fragment> tag's id)
        return (ViewPager) viewer.getSupportFragmentManager().findFragmentById(R.id.fragmentPhotoGroupPager).getView();
    }

    private static PhotoViewFragment page(PhotoSetPagerActivity viewer, int position) {
        // Only pages the pager has already created are child fragments here, so asking for any
        // other position ends in the AssertionError below.
        PhotoSetPagerFragment pagerFragment = (PhotoSetPagerFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.fragmentPhotoGroupPager);
        for (Fragment fragment : pagerFragment.getChildFragmentManager().getFragments()) {
            if (fragment instanceof PhotoViewFragment && ((PhotoViewFragment) fragment).getPhotoPosition() == position) {
                return (PhotoViewFragment) fragment;
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static void idleFor(long millis) {
        // Runs every task posted on the main looper that falls due within this virtual time,
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger taps the shown photo (down, up); the double-tap window then runs out. */
    private static void tap(ImageView image) {
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time; the up comes 50 ms later at the same point, so it
        // reads as a tap and not a move.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 200, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 160, 200, 0));
        // 500 ms is longer than the platform's default double-tap timeout of 300 ms, so a gesture
        // detector confirms the single tap before the next step.
        idleFor(500);
    }

    /** Settings: play this song (repeated) during slideshows. */
    private void music(Uri song) {
        // commit() writes synchronously, so the viewer reads all three settings when it is created
        // afterwards.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.slideshow_play_music), true)
                .putString(app.getString(R.string.slideshow_music), song.toString())
                .putBoolean(app.getString(R.string.slideshow_repeat_music), true).commit();
    }

    @Test
    public void photoOpensFullScreenPagesAndATapTogglesTheChrome() throws Exception {
        // a long auto-hide timeout, so the chrome stays while the photo loads
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(app.getString(R.string.auto_hide_actionbar_timeout), 60).commit();
        // The value is written before the viewer opens so its config picks it up; the last step
        // idles for exactly the configured timeout.
        PhotoSetPagerActivity viewer = tapCell(1);
        Intent intent = viewer.getIntent();
        // Each default is the opposite of the expected value (0, -1, true), so a missing extra
        // makes the assertion fail.
        assertEquals(10L, intent.getLongExtra(PhotoSetPagerActivity.SET_ID, 0));
        assertEquals(PhotoSetPagerActivity.SetType.PHOTO_SET, intent.getSerializableExtra(PhotoSetPagerActivity.SET_TYPE));
        assertEquals(1, intent.getIntExtra(PhotoSetPagerActivity.PHOTO_GROUP_ITEM_POSITION, -1));
        assertEquals("anna", intent.getStringExtra(PhotoSetPagerActivity.PHOTOGRAPHER_LOGIN));
        assertFalse(intent.getBooleanExtra(PhotoSetPagerActivity.SLIDESHOW, true));

        ViewPager pager = pager(viewer);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Mountains", viewer.getSupportActionBar().getTitle().toString());
        // The subtitle is position + 1 over the count: item 1 of 3 reads "2/3".
        assertEquals("2/3", viewer.getSupportActionBar().getSubtitle().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.fabBuy).getVisibility());

        // Moving the pager directly updates the title bar and the buy button synchronously, with
        // no looper idling.
        pager.setCurrentItem(2);
        assertEquals("3/3", viewer.getSupportActionBar().getSubtitle().toString());
        // the video has no price: no buy button
        assertEquals(View.GONE, viewer.findViewById(R.id.fabBuy).getVisibility());

        View photo = page(viewer, 2).getView();
        // the tap lands on the photo once it is shown
        ImageView image = (ImageView) photo.findViewById(R.id.imageViewPhoto);
        // A 15-second real-time deadline: each round advances the looper by one 16 ms frame and
        // sleeps 20 ms so the background load can finish.
        long end = System.currentTimeMillis() + 15000;
        while (image.getDrawable() == null) {
            assertTrue("photo not shown", System.currentTimeMillis() < end);
            // Picasso starts once the view is drawn: let frames pass
            idleFor(16);
            Thread.sleep(20);
        }
        // The chrome is still showing at this point only because of the long timeout set at the
        // start.
        assertTrue(viewer.getSupportActionBar().isShowing());
        tap(image);
        // The first tap hides the action bar, the buttons and the page's details together, and the
        // second tap brings all three back.
        assertFalse(viewer.getSupportActionBar().isShowing());
        assertEquals(View.GONE, viewer.findViewById(R.id.viewFabs).getVisibility());
        assertEquals(View.GONE, photo.findViewById(R.id.viewPhotoDetails).getVisibility());
        tap(image);
        assertTrue(viewer.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.viewFabs).getVisibility());
        assertEquals(View.VISIBLE, photo.findViewById(R.id.viewPhotoDetails).getVisibility());
        // the caption bubble shows the photo's caption
        photo.findViewById(R.id.imageViewCaption).performClick();
        assertEquals("Up to the Klein Matterhorn", ((TextView) photo.findViewById(R.id.textViewDescription)).getText().toString());
        assertEquals(View.VISIBLE, photo.findViewById(R.id.textViewDescription).getVisibility());
        // left alone, the chrome hides after the auto-hide timeout
        idleFor(app.getConfig().getAutoHideActionBarTimeout());
        assertFalse(viewer.getSupportActionBar().isShowing());
    }

    @Test
    public void slideshowAdvancesPagesWithMusicUntilPaused() throws Exception {
        music(SONG);
        // ShadowMediaPlayer.MediaInfo takes a duration of 60000 ms and a preparation delay of 0,
        // so the player becomes prepared without delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, SONG), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // the gallery's play item starts the slideshow from the first photo
        shadowOf(gallery).clickMenuItem(R.id.menu_play);
        PhotoSetPagerActivity viewer = startViewer();
        assertTrue(viewer.getIntent().getBooleanExtra(PhotoSetPagerActivity.SLIDESHOW, false));
        ViewPager pager = pager(viewer);
        // Idling for zero time runs only tasks already due, such as the slideshow start and the
        // music start.
        idleFor(0);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(app.getString(R.string.slideshow_started_label), ShadowToast.getTextOfLatestToast());
        assertFalse(viewer.getSupportActionBar().isShowing());
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        // Looping follows from the repeat setting that music() stored.
        assertTrue(players.get(0).isLooping());

        // One slideshow interval of virtual time moves the pager one page, from 1 to 2.
        idleFor(app.getConfig().getSlideshowSpeed());
        assertEquals(2, pager.getCurrentItem());

        shadowOf(viewer).clickMenuItem(R.id.menu_play);
        assertEquals(app.getString(R.string.slideshow_paused_label), ShadowToast.getTextOfLatestToast());
        // After the pause the player is in the END state, which the shadow enters once the player
        // is released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        pager.setCurrentItem(0);
        // Three full intervals pass with no page change, so the pause stopped the page timer as
        // well as the music.
        idleFor(3L * app.getConfig().getSlideshowSpeed());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void unreadableSongIsReportedAndTheSlideshowGoesOn() throws Exception {
        Uri broken = Uri.parse("content://media/external/audio/media/404");
        music(broken);
        // addException makes setDataSource throw for this source, so the music fails before it can
        // start.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, broken), new IOException("unreadable"));
        shadowOf(gallery).clickMenuItem(R.id.menu_play);
        PhotoSetPagerActivity viewer = startViewer();
        idleFor(0);
        assertEquals(app.getString(R.string.there_was_an_error_while_playing_song_), ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager(viewer).getCurrentItem());
        idleFor(app.getConfig().getSlideshowSpeed());
        // The pages keep advancing after the song error, so the error does not stop the slideshow.
        assertEquals(2, pager(viewer).getCurrentItem());
    }

    @Test
    public void videoPlaysFromTheServicesPlaybackUrl() throws Exception {
        // Cell 2 is the video, with playback id 1003; cell 1, its neighbour page, already exists
        // and hides the play icon.
        PhotoSetPagerActivity viewer = tapCell(2);
        View video = page(viewer, 2).getView();
        View play = video.findViewById(R.id.imageViewPlayVideo);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, page(viewer, 1).getView().findViewById(R.id.imageViewPlayVideo).getVisibility());

        play.performClick();
        // The playback intent is started asynchronously; peek does not consume it, so the next
        // line still reads it.
        waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/*", intent.getType());
        // The expected prefix is built from the service URL by replacing "/api/" with
        // "/video/1003.mp4?k="; only the prefix is checked, and the message shows the actual URL
        // on failure.
        assertTrue(intent.getDataString(), intent.getDataString().startsWith(System.getProperty("moments.serviceUrl").replace("/api/", "/video/1003.mp4?k=")));
    }

    @Test
    public void buyButtonOpensThePhotosPage() {
        PhotoSetPagerActivity viewer = tapCell(0);
        viewer.findViewById(R.id.fabBuy).performClick();
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        Photo photo = app.getGroupModel().getPhoto(1001);
        // Cell 0 shows photo 1001, and its page URL is the intent's data.
        assertEquals(photo.getPageUrl(), intent.getData().toString());

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webView));
        assertEquals(photo.getPageUrl(), web.getLastLoadedUrl());
        // the user followed a link on the page
        web.pushEntryToHistory(photo.getPageUrl());
        web.pushEntryToHistory(photo.getPageUrl() + "/more");
        page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_back));
        page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_forward));
        page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(1, web.getGoForwardInvocations());
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void photoIsSharedByEmailAndToTheSocialAppsTheSiteAllows() throws Exception {
        // a Facebook app is installed
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.katana.Main";
        // A launcher entry for one social app's package is what lets the viewer treat that app as
        // installed; no entry is added for the other social app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), facebook);

        PhotoSetPagerActivity viewer = tapCell(0);
        PhotoViewFragment photo = page(viewer, 0);
        ImageView image = (ImageView) photo.getView().findViewById(R.id.imageViewPhoto);
        long end = System.currentTimeMillis() + 15000;
        while (image.getDrawable() == null) {
            assertTrue("photo not shown", System.currentTimeMillis() < end);
            idleFor(16);
            Thread.sleep(20);
        }
        Menu menu = ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu();
        // The menu is rebuilt after the photo has loaded, and one idled frame lets the rebuild run
        // before the items are checked.
        viewer.invalidateOptionsMenu();
        idleFor(16);
        assertTrue(MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_share)) instanceof ClickDetectingShareActionProvider);
        assertTrue(menu.findItem(R.id.menu_share_facebook).isVisible());
        assertFalse("no Twitter app", menu.findItem(R.id.menu_share_twitter).isVisible());
        assertTrue(menu.findItem(R.id.menu_download).isVisible());

        photo.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share_email));
        // The email share starts a chooser; the intent the user picks an app for travels in
        // EXTRA_INTENT.
        Intent email = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(app.getGroupModel().getPhoto(1001).getPageUrl(), email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPhotoPageInAScreenThatHasNoPhotosToGiveOpensAndClosesEmpty() {
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        // The page is hosted in a screen that supplies no photos; it must create its view with no
        // image, then go through pause, stop and destroy without failing.
        PhotoViewFragment page = PhotoViewFragment.newInstance(0, true);
        about.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertNull(((ImageView) page.getView().findViewById(R.id.imageViewPhoto)).getDrawable());
        about.pause().stop().destroy();
    }
}
