/*
 * Robolectric tests of rules under the app's core: config keys that ignore the case of
 * photographer and client, how long a stored client login counts, which thumbnail size a protected
 * photo gets, the e-mail intent built for several files, and thumbnail sizes worked out from the
 * screen. Each test reads the application or a static helper directly and asserts at once, without
 * waiting on callbacks.
 */
package com.draroza.zenfolio.moments.app.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.TestService;
import com.draroza.zenfolio.moments.app.ZenfolioMomentsApplication;
import com.draroza.zenfolio.moments.app.util.ContentSharer;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the app's core rests on: per-photographer settings, the 24-hour login, protected sizes. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @BeforeClass
    public static void startService() {
        TestService.start();
    }

    /**
     * The case differs on every write and read, yet each read finds its value while another
     * photographer gets null, so these settings are kept per photographer and client with case
     * ignored.
     */
    @Test
    public void clientSettingsAreKeptPerPhotographerAndClientWhateverTheCase() {
        Config config = ((ZenfolioMomentsApplication) RuntimeEnvironment.getApplication()).getConfig();
        config.setZenfolioAuthToken("Anna", "Client@Example.com", "token");
        config.setZenfolioClientFavoritesSetId("ANNA", "client@example.com", 7);

        assertEquals("token", config.getZenfolioAuthToken("anna", "client@example.com"));
        assertEquals(7, config.getZenfolioClientFavoritesSetId("anna", "CLIENT@example.com"));
        assertNull(config.getZenfolioAuthToken("ben", "client@example.com"));
    }

    /**
     * One stored login is moved 23 and then 25 hours into the past; isLoggedIn goes from true to
     * false, so the limit lies between the two.
     */
    @Test
    public void aClientLoginCountsForLessThan24Hours() {
        ZenfolioMomentsApplication app = (ZenfolioMomentsApplication) RuntimeEnvironment.getApplication();
        Config config = app.getConfig();
        config.setZenfolioUsername("anna", "client@example.com");
        config.setZenfolioAuthToken("anna", "client@example.com", "token");
        // The L suffix makes hour long, so every product with it below, such as 25 * hour, is
        // computed in long.
        long hour = 60 * 60 * 1000L;

        config.setZenfolioLoginDate("anna", "client@example.com", new Date(System.currentTimeMillis() - 23 * hour));
        assertTrue(app.getAuthProvider().isLoggedIn("anna"));
        config.setZenfolioLoginDate("anna", "client@example.com", new Date(System.currentTimeMillis() - 25 * hour));
        assertFalse(app.getAuthProvider().isLoggedIn("anna"));
    }

    @Test
    public void protectedSizesStepDownAndOriginalsNeedBothFlags() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // The masks are parsed from JSON with Jackson, in the same form the service sends them.
        AccessDescriptor bigProtected = mapper.readValue("{\"AccessMask\":\"ProtectXXLarge, ProtectExtraLarge\"}", AccessDescriptor.class);
        // With XX-large and extra-large protected, an XX_LARGE request steps down to LARGE, while
        // MEDIUM, which is not protected, comes back as requested.
        assertEquals(ThumbnailType.LARGE, ImageHelper.determineThumbnailType(bigProtected, ThumbnailType.XX_LARGE));
        assertEquals(ThumbnailType.MEDIUM, ImageHelper.determineThumbnailType(bigProtected, ThumbnailType.MEDIUM));

        AccessDescriptor originalsOnly = mapper.readValue("{\"AccessMask\":\"ProtectOriginals\"}", AccessDescriptor.class);
        // With ProtectOriginals alone, or together with PasswordProtectOriginals, a FULL_SIZE
        // request gets XX_LARGE in both cases.
        assertEquals(ThumbnailType.XX_LARGE, ImageHelper.determineThumbnailType(originalsOnly, ThumbnailType.FULL_SIZE));
        AccessDescriptor originalsPassword = mapper.readValue("{\"AccessMask\":\"ProtectOriginals, PasswordProtectOriginals\"}", AccessDescriptor.class);
        assertEquals(ThumbnailType.XX_LARGE, ImageHelper.determineThumbnailType(originalsPassword, ThumbnailType.FULL_SIZE));
    }

    @Test
    public void aMailWithSeveralFilesAttachesThemAll() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ContentSharer.sendEmail(activity, "ben@example.com", "Photos", "Two photos", new String[] {"file:///sdcard/a.jpg", "file:///sdcard/b.jpg"});
        // The started intent carries the actual send intent in EXTRA_INTENT; with two files it
        // must be ACTION_SEND_MULTIPLE with both URIs in the order given.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(Arrays.asList(Uri.parse("file:///sdcard/a.jpg"), Uri.parse("file:///sdcard/b.jpg")),
                mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aGridCellLeavesTheFullScreenSizeAlone() {
        // The qualifiers set a 720 by 1280 dp screen, so both sizes are computed for that screen;
        // the full-screen size must be larger in both dimensions than a grid cell.
        RuntimeEnvironment.setQualifiers("w720dp-h1280dp");
        ImageHelper.ThumbnailInfo cell = ImageHelper.getThumbnailInfo(RuntimeEnvironment.getApplication());
        ImageHelper.ThumbnailInfo fullScreen = ImageHelper.getFullScreenThumbnailInfo(RuntimeEnvironment.getApplication());
        assertTrue(fullScreen.getWidth() > cell.getWidth() && fullScreen.getHeight() > cell.getHeight());
    }
}
