/*
 * Robolectric tests for favourites: the heart button in the photo pager, selecting several photos
 * in the grid, the Favorites section, and releasing the section's listeners when it is left. The
 * outcome is checked against the server, because favorites() reads the client's set from the test
 * service, and the tests poll with waitFor since changes arrive asynchronously. setUp registers
 * group 3 under "anna" and builds a MainActivity that the helpers use to sign in and open gallery
 * 10. Private AbsListView fields and provider listener sets are reached by reflection where no
 * public access exists.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ActionMode;
import android.widget.AbsListView;
import android.widget.GridView;

import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoKey;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.TestService;
import com.draroza.zenfolio.moments.app.ZenfolioMomentsApplication;
import com.draroza.zenfolio.moments.app.fragment.FavoritesSetFragment;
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
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static com.draroza.zenfolio.moments.app.TestService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24 mark photos as favourites (pager heart, grid selection); J25 the Favorites section. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private ZenfolioMomentsApplication app;
    /**
     * A single MainActivity per test. signIn, openGallery and the section tests all act through
     * it.
     */
    private MainActivity main;

    @BeforeClass
    public static void startService() {
        TestService.start();
    }

    @Before
    public void setUp() throws Exception {
        app = (ZenfolioMomentsApplication) RuntimeEnvironment.getApplication();
        TestService.forgetFileProviderRoots();
        // Registering group 3 lets openGallery find gallery 10 in the group model by its id.
        app.getGroupModel().addGroupElement("anna", app.getZenfolioClient().loadGroup(3, InformationLevel.Full, true).getResult());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void signIn() throws Exception {
        // Client sign-in completes asynchronously. After the wait, the main activity is told which
        // photographer is now authenticated.
        app.getAuthProvider().authenticateClient("anna", "client@example.com", "secret", false);
        waitFor(() -> app.getAuthProvider().isLoggedIn("anna"));
        main.setAuthentication("anna");
    }

    /** The photo ids in the client's favourites set on the server. */
    private List<Long> favorites() throws Exception {
        // The favourites set id is stored per photographer and client email. A value of 0 or below
        // means no set exists yet, and the method then returns an empty list instead of querying
        // the service.
        long id = app.getConfig().getZenfolioClientFavoritesSetId("anna", "client@example.com");
        List<Long> ids = new ArrayList<>();
        if (id > 0) {
            for (Photo photo : app.getZenfolioClient().loadClientFavoriteSet(id).getResult().getPhotos()) {
                ids.add(photo.getId());
            }
        }
        return ids;
    }

    private PhotoSetActivity openGallery() throws Exception {
        // The main activity only starts PhotoSetActivity. The test builds that activity from the
        // recorded intent and waits until gallery 10's 3 photos are in the grid.
        main.showGroupElementWithAuthentication(app.getGroupModel().getGroupElement(10, false), null);
        PhotoSetActivity gallery = Robolectric.buildActivity(PhotoSetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.gridViewPhotos);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        return gallery;
    }

    private PhotoSetPagerActivity openPhoto(Activity from, GridView grid, int position) {
        // The tap uses the adapter's own view for that position, and the position doubles as the
        // row id. The pager is then built from the intent that the tap started.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return Robolectric.buildActivity(PhotoSetPagerActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The listeners an app-wide provider calls back. */
    private static Set<?> listenersOf(Object provider) throws Exception {
        // Walks up from the provider's class until a class declares the field mListeners, then
        // returns that field's value as a set.
        for (Class<?> type = provider.getClass(); ; type = type.getSuperclass()) {
            try {
                Field listeners = type.getDeclaredField("mListeners");
                listeners.setAccessible(true);
                return (Set<?>) listeners.get(provider);
            } catch (NoSuchFieldException e) {
                // declared by a base class
            }
        }
    }

    /** Presses an item of the grid's selection action bar. */
    private static void actionItem(GridView grid, int itemId) throws Exception {
        // Reads AbsListView's private multi-choice callback and current action mode, then calls
        // onActionItemClicked with a fake menu item, just as a press in the selection action bar
        // would. The grid must already be in selection mode.
        Field callback = AbsListView.class.getDeclaredField("mMultiChoiceModeCallback");
        Field mode = AbsListView.class.getDeclaredField("mChoiceActionMode");
        callback.setAccessible(true);
        mode.setAccessible(true);
        ((AbsListView.MultiChoiceModeListener) callback.get(grid)).onActionItemClicked((ActionMode) mode.get(grid), new RoboMenuItem(itemId));
    }

    @Test
    public void heartAddsAndRemovesTheShownPhoto() throws Exception {
        signIn();
        PhotoSetActivity gallery = openGallery();
        PhotoSetPagerActivity viewer = openPhoto(gallery, (GridView) gallery.findViewById(R.id.gridViewPhotos), 0);

        // The first press on the heart adds the photo shown at position 0, id 1001. The test waits
        // for it both in the server's set and in the local favourite provider.
        viewer.findViewById(R.id.fabFavorite).performClick();
        waitFor(() -> favorites().contains(1001L));
        waitFor(() -> app.getFavoriteProvider().isPhotoFavorite(new PhotoKey(1001, null), "anna", "client@example.com"));

        // A second press on the same heart removes the photo from the server's set.
        viewer.findViewById(R.id.fabFavorite).performClick();
        waitFor(() -> !favorites().contains(1001L));
    }

    @Test
    public void aClientWhoIsNotSignedInSignsInFirst() throws Exception {
        PhotoSetActivity gallery = openGallery();
        PhotoSetPagerActivity viewer = openPhoto(gallery, (GridView) gallery.findViewById(R.id.gridViewPhotos), 1);
        // When no client is signed in, the heart first starts AuthActivity.
        viewer.findViewById(R.id.fabFavorite).performClick();
        Intent auth = shadowOf(viewer).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());

        // signed in, the heart's photo is added
        signIn();
        // Once the client is signed in, an OK result from AuthActivity with the photographer's
        // login completes the pending add of the photo at position 1, id 1002.
        shadowOf(viewer).receiveResult(auth, Activity.RESULT_OK, new Intent().putExtra(AuthActivity.RESULT_PHOTOGRAPHER_LOGIN, "anna"));
        waitFor(() -> favorites().contains(1002L));
    }

    @Test
    public void selectedPhotosOfTheGridBecomeFavourites() throws Exception {
        signIn();
        PhotoSetActivity gallery = openGallery();
        PhotoSetFragment fragment = (PhotoSetFragment) gallery.getSupportFragmentManager().findFragmentById(R.id.fragmentPhotoSet);
        GridView grid = (GridView) gallery.findViewById(R.id.gridViewPhotos);
        // The select-favorites menu item puts the grid into selection mode. Positions 0 and 2 are
        // then checked, and the favourite action adds 1001 and 1003.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_select_favorites));
        grid.setItemChecked(0, true);
        grid.setItemChecked(2, true);
        actionItem(grid, R.id.menu_favorite);
        waitFor(() -> favorites().containsAll(Arrays.asList(1001L, 1003L)));
    }

    @Test
    public void favouritesSectionShowsOpensAndRemovesPhotos() throws Exception {
        // The Favorites section needs a current photographer. With no client signed in, drawer
        // item 2 starts AuthActivity instead of loading anything.
        app.getConfig().setCurrentPhotographerName("anna");
        main.onNavigationDrawerItemSelected(2);
        main.getSupportFragmentManager().executePendingTransactions();
        Intent auth = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());

        // signed in, the section loads the client's set
        signIn();
        // A set holding 1001 and 1002 is created on the server, and its id is stored in the
        // config. The section loads this set after the OK result from AuthActivity.
        long setId = app.getZenfolioClient().createFavoritesSetWithPhotoKeys("Photo Moments Favorites", "anna",
                Arrays.asList(new PhotoKey(1001, null), new PhotoKey(1002, null))).getResult();
        app.getConfig().setZenfolioClientFavoritesSetId("anna", "client@example.com", setId);
        shadowOf(main).receiveResult(auth, Activity.RESULT_OK, new Intent().putExtra(AuthActivity.RESULT_PHOTOGRAPHER_LOGIN, "anna"));
        main.getSupportFragmentManager().executePendingTransactions();
        FavoritesSetFragment section = (FavoritesSetFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        GridView grid = (GridView) section.getView().findViewById(R.id.gridViewPhotos);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        PhotoSetPagerActivity viewer = openPhoto(main, grid, 1);
        // A photo opened from the Favorites section tells the pager that its set type is
        // FAVORITES_SET.
        assertEquals(PhotoSetPagerActivity.SetType.FAVORITES_SET, viewer.getIntent().getSerializableExtra(PhotoSetPagerActivity.SET_TYPE));

        // Remove starts the selection: a tap checks the photo
        section.onOptionsItemSelected(new RoboMenuItem(R.id.menu_remove));
        // In selection mode a tap checks the photo instead of opening it, so exactly one item is
        // checked.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(1, grid.getCheckedItemCount());
        // Removing asks for confirmation. Answering No leaves both photos in the server's set.
        actionItem(grid, R.id.menu_remove);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, favorites().size());

        grid.setItemChecked(0, true);
        // Answering Yes removes the checked photo. The server's set and the grid each drop to one
        // photo.
        actionItem(grid, R.id.menu_remove);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> favorites().size() == 1);
        waitFor(() -> grid.getAdapter().getCount() == 1);
    }

    @Test
    public void leavingTheFavouritesSectionLetsGoOfIt() throws Exception {
        signIn();
        app.getConfig().setCurrentPhotographerName("anna");
        main.onNavigationDrawerItemSelected(2);
        main.getSupportFragmentManager().executePendingTransactions();
        FavoritesSetFragment section = (FavoritesSetFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // While the Favorites section is shown, it is registered in the favourite provider's
        // listener set.
        assertTrue(listenersOf(app.getFavoriteProvider()).contains(section));

        // Switching to drawer item 1 replaces the section. After that it must be in neither the
        // favourite provider's nor the user info provider's listener set.
        main.onNavigationDrawerItemSelected(1);
        main.getSupportFragmentManager().executePendingTransactions();
        assertFalse(listenersOf(app.getFavoriteProvider()).contains(section));
        assertFalse(listenersOf(app.getUserInfoProvider()).contains(section));
    }
}
