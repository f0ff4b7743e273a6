/*
 * Robolectric tests for downloading a gallery's photos, downloading originals that need a
 * password, and the Downloads section with its download states. Requests are checked through the
 * shadow of the system DownloadManager, and every service call goes to the test service started
 * once for the class. setUp registers two groups under "anna" and waits for a visitor token before
 * any test runs. openGallery brings up a gallery's grid filled from the service, and answer clicks
 * a button of the newest confirmation dialog.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.TestService;
import com.draroza.zenfolio.moments.app.ZenfolioMomentsApplication;
import com.draroza.zenfolio.moments.app.core.Downloader;
import com.draroza.zenfolio.moments.app.core.DownloaderAndroidImpl;
import com.draroza.zenfolio.moments.app.dialog.DownloadOriginalsEnterPasswordDialog;
import com.draroza.zenfolio.moments.app.fragment.DownloadFragment;
import com.draroza.zenfolio.moments.app.fragment.PhotoSetFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static com.draroza.zenfolio.moments.app.TestService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18 download photos (and protected originals), J19 the Downloads section, and the download states. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private ZenfolioMomentsApplication app;
    /**
     * Shadow of the system DownloadManager. It keeps every enqueued request, so tests can count
     * and inspect requests by id without any real transfer.
     */
    private ShadowDownloadManager downloads;

    @BeforeClass
    public static void startService() {
        // Starts the test service once for the whole class, so every test in it shares the same
        // service.
        TestService.start();
    }

    @Before
    public void setUp() throws Exception {
        app = (ZenfolioMomentsApplication) RuntimeEnvironment.getApplication();
        // The shadow wraps the DownloadManager that the application obtains from the system, so
        // requests enqueued by the app's downloader show up here.
        downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // the galleries are known from browsing their folders
        app.getGroupModel().addGroupElement("anna", app.getZenfolioClient().loadGroup(2, InformationLevel.Full, true).getResult());
        app.getGroupModel().addGroupElement("anna", app.getZenfolioClient().loadGroup(3, InformationLevel.Full, true).getResult());
        // Visitor authentication finishes asynchronously, so setUp polls until the token exists.
        // The first test compares the X-Zenfolio-Token header against this token.
        app.getAuthProvider().authenticateVisitor();
        waitFor(() -> app.getAuthProvider().getVisitorAuthToken() != null);
    }

    /** A gallery's grid, loaded from the service. */
    private PhotoSetFragment openGallery(long id) throws Exception {
        // The username "anna" matches the user that setUp registered the groups under.
        Intent intent = new Intent(app, PhotoSetActivity.class).putExtra(PhotoSetActivity.GROUP_ID, id).putExtra(PhotoSetActivity.USERNAME, "anna");
        // setup() runs the activity through create, start and resume, so the fragment and its view
        // exist before the lookups below.
        PhotoSetActivity activity = Robolectric.buildActivity(PhotoSetActivity.class, intent).setup().get();
        PhotoSetFragment fragment = (PhotoSetFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentPhotoSet);
        GridView grid = (GridView) fragment.getView().findViewById(R.id.gridViewPhotos);
        // The grid's adapter is filled only after the service answers. The wait requires at least
        // one photo, so the download menu acts on a loaded gallery.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return fragment;
    }

    /**
     * Clicks the given button on the newest AlertDialog, then idles the main looper so work posted
     * by the click runs before the next assertion.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void galleryIsDownloadedWithTheAppsCredentials() throws Exception {
        openGallery(10).onOptionsItemSelected(new RoboMenuItem(R.id.menu_download));
        // Declining the confirmation must not enqueue anything, so the request count stays at 0.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, downloads.getRequestCount());

        openGallery(10).onOptionsItemSelected(new RoboMenuItem(R.id.menu_download));
        answer(DialogInterface.BUTTON_POSITIVE);
        // After confirming, gallery 10 from the test service yields exactly 3 requests.
        assertEquals(3, downloads.getRequestCount());
        // The downloader maps its list position 1 to a DownloadManager id, and that id looks up
        // the matching shadow request.
        DownloadManager.Request request = downloads.getRequest(app.getDownloader().getItemId(1));
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("X-Zenfolio-Token", app.getAuthProvider().getVisitorAuthToken())));
        // The destination path contains the gallery's title "Mountains" as a folder.
        assertTrue(shadowOf(request).getDestination().getPath().contains("/Mountains/"));
    }

    @Test
    public void protectedOriginalsNeedTheirPassword() throws Exception {
        // Adds the password for realm 101 to an empty keyring and stores the result as the
        // visitor's keyring. Marking realm 101 as unlocked makes gallery 13 viewable, yet
        // confirming its download still brings up the originals password dialog.
        String keyring = app.getZenfolioClient().keyringAddKeyPlain("", 101, "wedding2019").getResult();
        app.getAuthProvider().saveZenfolioVisitorKeyring(keyring);
        app.getGroupModel().setUnlockedRealms(Arrays.asList(101L));

        PhotoSetFragment gallery = openGallery(13);
        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.menu_download));
        answer(DialogInterface.BUTTON_POSITIVE);
        Dialog password = ShadowDialog.getLatestDialog();
        assertTrue(password instanceof DownloadOriginalsEnterPasswordDialog);

        ((EditText) password.findViewById(R.id.editTextPassword)).setText("guess");
        // A wrong password shows a snackbar. The test waits for the snackbar's text view, then
        // checks that the dialog stays open and that no request was made.
        password.findViewById(R.id.buttonOk).performClick();
        waitFor(() -> gallery.getActivity().findViewById(android.support.design.R.id.snackbar_text) != null);
        assertTrue(password.isShowing());
        assertEquals(0, downloads.getRequestCount());

        ((EditText) password.findViewById(R.id.editTextPassword)).setText("originals");
        // The right password closes the dialog and enqueues the downloads. The first request's URI
        // then carries a "key" query parameter.
        password.findViewById(R.id.buttonOk).performClick();
        waitFor(() -> downloads.getRequestCount() > 0);
        assertFalse(password.isShowing());
        assertTrue(shadowOf(downloads.getRequest(app.getDownloader().getItemId(1))).getUri().getQueryParameter("key") != null);
    }

    @Test
    public void downloadsSectionTracksStatesAndIsRestoredAtStart() throws Exception {
        openGallery(10).onOptionsItemSelected(new RoboMenuItem(R.id.menu_download));
        answer(DialogInterface.BUTTON_POSITIVE);
        Downloader downloader = app.getDownloader();
        // Items 1 and 2 of the downloader are cast to DownloadObject so their states and
        // DownloadManager ids can be read.
        Downloader.DownloadObject first = (Downloader.DownloadObject) downloader.getItem(1);
        Downloader.DownloadObject second = (Downloader.DownloadObject) downloader.getItem(2);

        // DownloadManager reports one finished and one failed
        shadowOf(downloads.getRequest(first.getId())).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(downloads.getRequest(second.getId())).setStatus(DownloadManager.STATUS_FAILED);
        // The receiver is called directly with the ACTION_DOWNLOAD_COMPLETE intent that the system
        // would broadcast for each id. It reads the shadow statuses set above, which gives
        // COMPLETED for a successful download and ERROR for a failed one.
        for (Downloader.DownloadObject d : Arrays.asList(first, second)) {
            new DownloaderAndroidImpl.DownloadBroadcastReceiver().onReceive(app,
                    new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, d.getId()));
        }
        assertEquals(Downloader.DownloadObject.State.COMPLETED, first.getState());
        assertEquals(Downloader.DownloadObject.State.ERROR, second.getState());

        // the saved list comes back in a downloader built at the next start
        DownloaderAndroidImpl restored = new DownloaderAndroidImpl(app, app.getConfig());
        // A new downloader that calls load() has the same item count and still has item 2 in
        // ERROR, so both the list and each item's state are saved.
        restored.load();
        assertEquals(downloader.getItemCount(), restored.getItemCount());
        assertEquals(Downloader.DownloadObject.State.ERROR, ((Downloader.DownloadObject) restored.getItem(2)).getState());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drawer item 1 opens the Downloads section. executePendingTransactions attaches the
        // fragment at once so it can be found in the container.
        main.onNavigationDrawerItemSelected(1);
        main.getSupportFragmentManager().executePendingTransactions();
        DownloadFragment section = (DownloadFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        ListView list = (ListView) section.getView().findViewById(R.id.viewDownloads);
        // The section's list shows 4 rows for this gallery's downloads.
        assertEquals(4, list.getAdapter().getCount());

        long failedId = second.getId();
        // Retrying an item in ERROR enqueues it again, which gives it a new DownloadManager id.
        downloader.retryDownload(second);
        assertTrue(second.getId() != failedId);
        // running again: a second retry leaves it alone
        assertEquals(Downloader.DownloadObject.State.PENDING, second.getState());
        // A second retry while the item is PENDING keeps the id it already has.
        long retriedId = second.getId();
        downloader.retryDownload(second);
        assertEquals(retriedId, second.getId());
        section.onOptionsItemSelected(new RoboMenuItem(R.id.menu_accept));
        // Accepting from the section's menu leaves 3 items in the downloader.
        assertEquals(3, downloader.getItemCount());

        section.onOptionsItemSelected(new RoboMenuItem(R.id.menu_cancel_all));
        // Cancel all asks first. Answering No leaves the 3 items in place, and answering Yes
        // empties the list to 0.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, downloader.getItemCount());
        section.onOptionsItemSelected(new RoboMenuItem(R.id.menu_cancel_all));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, downloader.getItemCount());
    }
}
