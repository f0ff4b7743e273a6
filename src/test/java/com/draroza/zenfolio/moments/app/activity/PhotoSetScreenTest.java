/*
 * Opens galleries the way the browsing screens do and checks PhotoSetActivity. The checks cover
 * the photo grid loaded from the service, the empty-gallery text, the screen closing when its
 * extras are missing, and the expired-gallery dialog. Each test starts from a MainActivity whose
 * group model already holds anna's Travel and Alps 2019 folders. open() asks MainActivity to show
 * a stored gallery, checks the recorded intent's target and extras, and builds the gallery screen
 * from that intent.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.TestService;
import com.draroza.zenfolio.moments.app.ZenfolioMomentsApplication;
import com.draroza.zenfolio.moments.app.dialog.GroupExpiredDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.draroza.zenfolio.moments.app.TestService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 and J12c: a gallery opens from its folder into its photo grid; the expiring gallery says so. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSetScreenTest {

    private ZenfolioMomentsApplication app;
    /**
     * Rebuilt in setUp for each test, after the folders are stored.
     */
    private MainActivity main;

    @BeforeClass
    public static void startService() {
        TestService.start();
    }

    @Before
    public void setUp() throws Exception {
        app = (ZenfolioMomentsApplication) RuntimeEnvironment.getApplication();
        // browsing Travel and Alps 2019 stores their galleries (without photos)
        app.getGroupModel().addGroupElement("anna", app.getZenfolioClient().loadGroup(2, InformationLevel.Full, true).getResult());
        // Storing the two folders gives the model the galleries that open() looks up by id.
        app.getGroupModel().addGroupElement("anna", app.getZenfolioClient().loadGroup(3, InformationLevel.Full, true).getResult());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the gallery as the browsing screens do and returns the screen that opens. */
    private PhotoSetActivity open(long id) {
        // The stored element is passed with null as the second argument, and the next line expects
        // a PhotoSetActivity intent, so no sign-in screen comes first for these galleries.
        main.showGroupElementWithAuthentication(app.getGroupModel().getGroupElement(id, false), null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoSetActivity.class.getName(), intent.getComponent().getClassName());
        // The gallery id and the photographer login travel as extras; 0 is returned when GROUP_ID
        // is absent.
        assertEquals(id, intent.getLongExtra(PhotoSetActivity.GROUP_ID, 0));
        assertEquals("anna", intent.getStringExtra(PhotoSetActivity.USERNAME));
        return Robolectric.buildActivity(PhotoSetActivity.class, intent).setup().get();
    }

    private static GridView grid(PhotoSetActivity activity) {
        return (GridView) activity.findViewById(R.id.gridViewPhotos);
    }

    @Test
    public void galleryOpensWithItsPhotosFromTheService() throws Exception {
        PhotoSetActivity activity = open(10);
        GridView grid = grid(activity);
        // Gallery 10 holds three items, and the one at index 2 is the video with id 1003.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        assertEquals(1003L, ((Photo) grid.getAdapter().getItem(2)).getId());
        assertEquals("Mountains", activity.getSupportActionBar().getTitle().toString());
        // The action bar shows the gallery title and the item count.
        assertEquals("3 Items", activity.getSupportActionBar().getSubtitle().toString());
        // the video cell carries the play mark, a photo cell does not
        View video = grid.getAdapter().getView(2, null, grid);
        assertEquals(View.VISIBLE, video.findViewById(R.id.imageViewPlayVideo).getVisibility());
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageViewPlayVideo).getVisibility());
        // No dialog appears, because gallery 10 is not expired.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void emptyGallerySaysSoAndAMissingIdClosesTheScreen() throws Exception {
        // Portraits as a gallery without photos
        app.getGroupModel().addGroupElement("anna", app.getZenfolioClient().loadGroup(1, InformationLevel.Full, true).getResult());
        // A full copy of gallery 16 with both its photo array and its count set to zero. The
        // stored gallery is therefore empty whichever of the two the screen reads.
        PhotoSet empty = (PhotoSet) app.getZenfolioClient().loadPhotoSet(16, InformationLevel.Full, true).getResult();
        empty.setPhotos(new Photo[0]);
        empty.setPhotoCount(0);
        app.getGroupModel().addGroupElement("anna", empty);

        PhotoSetActivity activity = open(16);
        View emptyView = activity.findViewById(android.R.id.empty);
        // Waits until the text block is shown, which happens once loading has finished.
        waitFor(() -> activity.findViewById(R.id.linearLayoutTexts).getVisibility() == View.VISIBLE);
        assertEquals(0, grid(activity).getAdapter().getCount());
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        assertEquals("This gallery is empty", ((TextView) activity.findViewById(R.id.textViewEmptyTitle)).getText().toString());

        // without a gallery id or a photographer the screen closes at once (onCreate, then onDestroy)
        Intent noId = new Intent(app, PhotoSetActivity.class).putExtra(PhotoSetActivity.USERNAME, "anna");
        Intent noUser = new Intent(app, PhotoSetActivity.class).putExtra(PhotoSetActivity.GROUP_ID, 10L);
        for (Intent intent : new Intent[] {noId, noUser}) {
            // Only create runs, since the screen finishes during onCreate; destroy then ends the
            // lifecycle.
            ActivityController<PhotoSetActivity> controller = Robolectric.buildActivity(PhotoSetActivity.class, intent).create();
            assertTrue(controller.get().isFinishing());
            controller.destroy();
        }
    }

    @Test
    public void expiredGalleryShowsTheExpiredMessage() throws Exception {
        // Gallery 15 is expired, so its dialog appears as the screen opens.
        PhotoSetActivity activity = open(15);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GroupExpiredDialog);
        assertTrue(dialog.isShowing());
        assertEquals("This gallery has expired.", ((TextView) dialog.findViewById(R.id.textViewHeading)).getText().toString());
        // the gallery itself still loads behind the message
        waitFor(() -> grid(activity).getAdapter().getCount() == 2);
        dialog.findViewById(R.id.buttonCancel).performClick();
        // Cancel dismisses the dialog.
        assertTrue(!dialog.isShowing());
    }
}
