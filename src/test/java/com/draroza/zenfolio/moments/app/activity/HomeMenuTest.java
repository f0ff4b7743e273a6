/*
 * Drives the launcher's menu and its first-run prompts under Robolectric, against the local
 * service started once for the class. One test fetches a photo thumbnail through the Zenfolio
 * client's own OkHttp client so the response lands in the disk cache. It then opens About from
 * MainActivity's menu and checks that About's clear button empties that cache. The other test
 * rewrites the stored first-launch and last-check dates to move the rating prompt across its time
 * limits, reading the shown dialog from ShadowDialog between fresh MainActivity launches.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.Photo;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J31 About and clearing the image cache; J32 the rate-the-app prompt. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000. The L suffix makes the last
     * multiplication long, so products such as days * DAY stay in long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private ZenfolioMomentsApplication app;

    @BeforeClass
    public static void startService() {
        TestService.start();
    }

    @Before
    public void setUp() {
        app = (ZenfolioMomentsApplication) RuntimeEnvironment.getApplication();
    }

    /** Entries of the shared HTTP cache on disk (images are kept there). */
    private int cachedEntries() {
        // Counts only the files ending in ".1" in the external cache directory. listFiles gives
        // null when the directory can't be listed, and that is reported as zero entries.
        File[] files = app.getExternalCacheDir().listFiles((dir, name) -> name.endsWith(".1"));
        return files == null ? 0 : files.length;
    }

    @Test
    public void aboutScreenClearsTheImageCache() throws Exception {
        Photo photo = app.getZenfolioClient().loadPhoto(1001, InformationLevel.Full).getResult();
        // an image fetched through the app's HTTP client, which the image loader shares
        java.lang.reflect.Field httpClient = app.getZenfolioClient().getClass().getDeclaredField("httpClient");
        // The field is private, so reflection opens it. Fetching through this same client is what
        // puts the response into the cache that the About screen clears.
        httpClient.setAccessible(true);
        String url = ImageHelper.getThumbnailPhotoUri(photo, ThumbnailType.SMALL);
        ((OkHttpClient) httpClient.get(app.getZenfolioClient())).newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        // The whole body is read above so the response is written to the cache before this count.
        // Without an entry here, the later zero would prove nothing.
        assertTrue(cachedEntries() > 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Under Robolectric, selecting About only records the started intent, so the About screen
        // is built from that intent by hand.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));
        Intent intent = shadowOf(main).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        about.findViewById(R.id.buttonClearCache).performClick();
        assertEquals(0, cachedEntries());
    }

    private void firstLaunchedDaysAgo(long days) {
        // Writes the first-launch time straight into the moments_config preferences; for example,
        // 8 days gives now minus 691,200,000 ms. commit stores it synchronously, so the next
        // launch reads it.
        app.getSharedPreferences("moments_config", 0).edit()
                .putLong("applicationFirstLaunchDate", System.currentTimeMillis() - days * DAY).commit();
    }

    @Test
    public void ratingIsAskedAfterAWeekOfUseUntilAnswered() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // No first-launch date has been shifted yet, so this launch falls inside the first week
        // and no dialog exists.
        assertNull("not in the first week", ShadowDialog.getLatestDialog());

        firstLaunchedDaysAgo(8);
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the work posted by the click, so the "later" answer is stored before the next
        // launch.
        ShadowLooper.idleMainLooper();

        // "later": not again within two weeks
        Robolectric.buildActivity(MainActivity.class).setup();
        // The latest dialog is still the same object, which means the new launch showed no prompt.
        assertEquals(prompt, ShadowDialog.getLatestDialog());

        // Moving the last check 15 days back passes the two-week wait, so the next launch asks
        // again.
        app.getConfig().setApplicationRatingLastCheckDate(new java.util.Date(System.currentTimeMillis() - 15 * DAY));
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog again = ShadowDialog.getLatestDialog();
        ((AlertDialog) again).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button is the one that records the app as rated.
        assertTrue(app.getConfig().isApplicationRated());
    }
}
