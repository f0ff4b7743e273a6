/*
 * Checks the information screens for a folder, a gallery and a photo. Moments or gallery contents
 * are first stored through the group model and moments provider, and MainActivity is opened on
 * anna's Moments through the Screens helpers. An info action records an intent, and its target
 * screen is then built with Screens.open. Each info list is flattened by Screens.rows and compared
 * whole with the expected titles, counts and captions.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.TestService;
import com.draroza.zenfolio.moments.app.ZenfolioMomentsApplication;
import com.draroza.zenfolio.moments.app.fragment.GroupInfoFragment;
import com.draroza.zenfolio.utils.FormatUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import static com.draroza.zenfolio.moments.app.TestService.waitFor;
import static com.draroza.zenfolio.moments.app.activity.Screens.choose;
import static com.draroza.zenfolio.moments.app.activity.Screens.rows;
import static com.draroza.zenfolio.moments.app.activity.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J16: the details of a folder, a gallery and a photo. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    private ZenfolioMomentsApplication app;

    @BeforeClass
    public static void startService() {
        TestService.start();
    }

    @Before
    public void setUp() {
        app = (ZenfolioMomentsApplication) RuntimeEnvironment.getApplication();
    }

    /** anna's Moments with her folder Travel (2) and her gallery Portraits (16). */
    private MainActivity moments() throws Exception {
        // Stores anna's group 1, then adds Travel (2) and Portraits (16) as moments. The 5 ms
        // sleep gives the second moment a later time, so their order is fixed.
        app.getGroupModel().addGroupElement("anna", app.getZenfolioClient().loadGroup(1, InformationLevel.Full, true).getResult());
        app.getMomentsProvider().addMoment("anna", 2L);
        Thread.sleep(5);
        app.getMomentsProvider().addMoment("anna", 16L);
        MainActivity main = Screens.annasMoments(app);
        ListView list = (ListView) Screens.shown(main, R.id.container).getView().findViewById(R.id.viewAuthorGroups);
        // Three rows: the photographer plus the two moments.
        waitFor(() -> list.getAdapter().getCount() == 3);
        return main;
    }

    private static String infoRows(GroupInfoActivity info) {
        // Asserts the fragment type before reading rows, so a wrong screen fails on this
        // assertion.
        Fragment page = Screens.shown(info, R.id.fragmentContainer);
        assertTrue(page instanceof GroupInfoFragment);
        return rows((ListView) page.getView().findViewById(R.id.listViewInfo));
    }

    private static ListView photoRows(PhotoInfoActivity info) {
        // The photo info fragment's root view is itself the list.
        return (ListView) Screens.shown(info, R.id.fragmentPhotoInfo).getView();
    }

    @Test
    public void aFolderMomentsInformationShowsItsTitleCountsAndCaption() throws Exception {
        MainActivity main = moments();
        ListView list = (ListView) Screens.shown(main, R.id.container).getView().findViewById(R.id.viewAuthorGroups);
        // Row 1 is Travel, which was added first. getView builds a fresh row, and its options icon
        // opens the choices.
        list.getAdapter().getView(1, null, list).findViewById(R.id.imageViewOptions).performClick();
        choose("Information");

        GroupInfoActivity info = Screens.open(GroupInfoActivity.class, started(main, GroupInfoActivity.class));
        // A folder lists collection, gallery and photo counts; a gallery's screen, below, has only
        // Photos.
        assertEquals("Title: Travel\nCollections: 0\nGalleries: 6\nPhotos: 15\nCaption: Trips near and far\n", infoRows(info));
        info.findViewById(R.id.buttonOk).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void aGallerysInformationShowsItsTitlePhotoCountAndCaption() throws Exception {
        MainActivity main = moments();
        // Opens the gallery's info directly by id rather than through a row.
        main.showPhotoSetInfoActivity(16L);

        GroupInfoActivity info = Screens.open(GroupInfoActivity.class, started(main, GroupInfoActivity.class));
        assertEquals("Title: Portraits\nPhotos: 2\nCaption: Studio and outdoor portraits\n", infoRows(info));
    }

    @Test
    public void aStoredPhotosInformationShowsItsTitleCopyrightDateAndCaption() throws Exception {
        // the gallery Mountains with its photos, stored as when the gallery was opened
        app.getGroupModel().updateGroupElement(10, "anna", app.getZenfolioClient().loadPhotoSet(10, InformationLevel.Full, true).getResult());
        MainActivity main = Screens.annasMoments(app);
        // The photo's details are read from gallery 10, which was stored above together with its
        // photos.
        main.showPhotoInfoActivity(1001);

        PhotoInfoActivity info = Screens.open(PhotoInfoActivity.class, started(main, PhotoInfoActivity.class));
        // The expected date is parsed from a GMT time and passed through the app's own
        // FormatUtils, so the assertion holds whatever the JVM's default time zone is.
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        String taken = FormatUtils.formatDate(gmt.parse("2019-07-21 04:55:00")).toString();
        assertEquals("Title: Matterhorn at sunrise\nCopyright: (c) Anna Lindqvist\nDate taken: " + taken
                + "\nCaption: First light on the north face\n", rows(photoRows(info)));
        info.findViewById(R.id.buttonOk).performClick();
        assertTrue(info.isFinishing());

        // a photo the app has not stored shows no rows
        main.showPhotoInfoActivity(999999);
        // An id with no stored photo still opens the screen, but with an empty list.
        PhotoInfoActivity unknown = Screens.open(PhotoInfoActivity.class, started(main, PhotoInfoActivity.class));
        assertEquals("", rows(photoRows(unknown)));
    }
}
