/*
 * Robolectric tests that drive the application object Robolectric creates through its providers
 * and background tasks, against the service TestService starts once for the class. Most tests
 * register a listener built by TestService.recorder, start some work, then block in waitFor until
 * call finds either the success or the error callback in the recorded list, and only then assert.
 * Failure paths are forced through clientAnswering, a dynamic proxy over the app's web client that
 * returns a fixed response for one method name. Later steps in a test often depend on state left
 * by earlier ones, such as a favourites set id the config stored or elements put into the group
 * model.
 */
package com.draroza.zenfolio.moments.app.core;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoKey;
import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.TestService;
import com.draroza.zenfolio.moments.app.ZenfolioMomentsApplication;
import com.draroza.zenfolio.moments.app.task.LoadGroupHierarchyTask;
import com.draroza.zenfolio.moments.app.task.LoadGroupTask;
import com.draroza.zenfolio.moments.app.task.LoadPhotoSetTask;
import com.draroza.zenfolio.moments.app.task.LoginTask;
import com.draroza.zenfolio.moments.app.task.ResetClientPasswordTask;
import com.draroza.zenfolio.web.ZenfolioClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static com.draroza.zenfolio.moments.app.TestService.call;
import static com.draroza.zenfolio.moments.app.TestService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Application the manifest names, its providers and tasks, against the replacement service. */
@RunWith(RobolectricTestRunner.class)
public class AppCoreTest {

    /**
     * Cast from Robolectric's current application in setUp before each test, so each test works on
     * the application instance Robolectric built for it.
     */
    private ZenfolioMomentsApplication app;

    /**
     * Runs once before any test of the class; every load, sign-in and change below goes to the
     * data of this service.
     */
    @BeforeClass
    public static void startService() {
        TestService.start();
    }

    @Before
    public void setUp() {
        app = (ZenfolioMomentsApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Registers a recording listener on the auth provider, starts a client sign-in for the fixture
     * photographer and client with the given password, and returns once either outcome callback is
     * recorded; the caller reads which one from calls. Each call registers another listener, so
     * reusing one list after a sign-in means clearing it first.
     */
    private void signIn(String password, List<String> calls) throws Exception {
        app.getAuthProvider().registerOnUpdateListener(TestService.recorder(AuthProvider.OnAuthProviderListener.class, calls));
        app.getAuthProvider().authenticateClient("anna", "client@example.com", password, false);
        waitFor(() -> call(calls, "onAuthenticateClientSuccess") != null || call(calls, "onAuthenticateClientFailed") != null);
    }

    /** The app's web client, except that the named call answers with the given response. */
    private ZenfolioClient clientAnswering(String method, Object response) {
        // The real client is captured before proxying, so every method other than the named one is
        // forwarded to it by reflection.
        ZenfolioClient client = app.getZenfolioClient();
        // Matching is by method name only, so every overload with that name gets the canned
        // response, and the arguments of other calls are passed through unchanged.
        return (ZenfolioClient) Proxy.newProxyInstance(ZenfolioClient.class.getClassLoader(), new Class<?>[] {ZenfolioClient.class},
                (proxy, m, args) -> m.getName().equals(method) ? response : m.invoke(client, args));
    }

    @Test
    public void applicationStartsAndHandsOutItsProviders() {
        assertNotNull(app.getZenfolioClient());
        assertNotNull(app.getMomentsProvider());
        assertNotNull(app.getGroupModel());
        assertNotNull(app.getAuthProvider());
        assertNotNull(app.getFavoriteProvider());
        assertNotNull(app.getDownloader());
        assertNotNull(app.getImageLoader());
        // A launch number of 1 shows that the config counted exactly one launch for this freshly
        // started application.
        assertEquals(1, app.getConfig().getApplicationLaunchNumber());
    }

    /**
     * A wrong password must fail with a message that contains the server's error code and leave
     * the photographer logged out; a second sign-in with the right password must log in and store
     * the client login as the username for that photographer.
     */
    @Test
    public void clientSignsInAndAWrongPasswordFailsWithTheServersMessage() throws Exception {
        List<String> calls = TestService.calls();
        signIn("wrong", calls);
        String failed = call(calls, "onAuthenticateClientFailed");
        assertTrue(failed, failed.contains("E_INVALIDCREDENTIALS"));
        assertFalse(app.getAuthProvider().isLoggedIn("anna"));

        // Cleared so that the wait in the second sign-in does not stop at once on the failure the
        // first one recorded.
        calls.clear();
        signIn("secret", calls);
        assertNotNull(call(calls, "onAuthenticateClientSuccess"));
        assertTrue(app.getAuthProvider().isLoggedIn("anna"));
        assertEquals("client@example.com", app.getAuthProvider().getUsername("anna"));
    }

    /**
     * The root group is stored in the model first, so moment id 2 names a known folder; the
     * refresh must then fetch that folder and add its child element 3.
     */
    @Test
    public void momentsProviderLoadsAStoredMomentsGroupFromTheService() throws Exception {
        // The root's elements are known (as after browsing it); the moment is its folder Travel.
        app.getGroupModel().addGroupElement("anna", app.getZenfolioClient().loadGroup(1, InformationLevel.Full, true).getResult());
        // Element 3 is not in the model yet, so finding it after the refresh proves the refresh
        // loaded it.
        assertNull(app.getGroupModel().getGroupElement(3, false));
        MomentsProvider moments = app.getMomentsProvider();
        moments.addMoment("anna", 2L);
        List<String> calls = TestService.calls();
        moments.registerOnUpdateListener(TestService.recorder(MomentsProvider.OnMomentsProviderListener.class, calls));
        moments.refresh();
        waitFor(() -> call(calls, "onMomentsProviderRefreshSuccess") != null || call(calls, "onMomentsProviderRefreshError") != null);

        assertNotNull(call(calls, "onMomentsProviderRefreshSuccess"));
        assertEquals("Alps 2019", app.getGroupModel().getGroupElement(3, false).getTitle());
        // Exactly one moment was added, so the count must be exactly one.
        assertEquals(1, moments.getMomentsCount());
    }

    /**
     * Every loadPhotoSetPhotos call answers null through the proxy, so the hierarchy sync for the
     * one photographer has to end in the error callback.
     */
    @Test
    public void aUserSyncWhoseGalleryPhotosFailToLoadFailsAndKeepsNoChangeNumber() throws Exception {
        List<String> calls = TestService.calls();
        app.getTaskExecutor().submit(new LoadGroupHierarchyTask(clientAnswering("loadPhotoSetPhotos", null), app.getGroupModel(),
                new String[] {"anna"}, null, null, TestService.recorder(LoadGroupHierarchyTask.OnLoadGroupHierarchyTaskListener.class, calls)));
        waitFor(() -> call(calls, "onGroupsSynchronizationComplete") != null || call(calls, "onGroupsSynchronizationError") != null);

        assertNotNull(call(calls, "onGroupsSynchronizationError"));
        // the server's change number is not stored, so the next sync loads the hierarchy again
        long serverCn = app.getZenfolioClient().loadPublicProfile("anna").getResult().getHierarchyCn();
        // The check is strictly less than, so a stored number equal to the server's would mean the
        // failed sync recorded it anyway.
        assertTrue(app.getGroupModel().getGroupElementCn("anna") < serverCn);
    }

    /**
     * A response with neither result nor error set must still end in the fail callback; the test
     * asserts nothing beyond waitFor returning on that callback.
     */
    @Test
    public void aPasswordResetAnsweredWithNoResultFails() throws Exception {
        List<String> calls = TestService.calls();
        app.getTaskExecutor().submit(new ResetClientPasswordTask(clientAnswering("resetClientPassword", new ZenfolioResponse<Boolean>()),
                "anna", "client@example.com", TestService.recorder(ResetClientPasswordTask.OnResetClientPasswordListener.class, calls)));
        waitFor(() -> call(calls, "onResetClientPasswordFail") != null);
    }

    /**
     * Each task gets null as its listener; what is checked is that all three still reach FINISHED
     * instead of failing on the missing listener.
     */
    @Test
    public void tasksRunWithoutAListener() throws Exception {
        LoadGroupTask group = new LoadGroupTask(1, InformationLevel.Full, false, app.getZenfolioClient(), null);
        LoadPhotoSetTask set = new LoadPhotoSetTask(16, InformationLevel.Full, false, app.getZenfolioClient(), null);
        LoginTask login = new LoginTask(app.getZenfolioClient(), "anna:client@example.com", "secret", null);
        app.getTaskExecutor().submit(group);
        app.getTaskExecutor().submit(set);
        app.getTaskExecutor().submit(login);
        // AsyncTask sets FINISHED only after the result step has run, so this also covers the
        // post-execute path of each task without a listener.
        waitFor(() -> group.getStatus() == AsyncTask.Status.FINISHED && set.getStatus() == AsyncTask.Status.FINISHED
                && login.getStatus() == AsyncTask.Status.FINISHED);
    }

    /**
     * Three steps work on one favourites set: create it with one photo, swap that photo for
     * another, then remove the second with the set id passed as unknown.
     */
    @Test
    public void favouritesSetIsCreatedWithAPhotoAndThenChanged() throws Exception {
        List<String> calls = TestService.calls();
        signIn("secret", calls);
        app.getConfig().setZenfolioAuthPhotographerLogin("anna");
        FavoritesProvider favorites = app.getFavoriteProvider();
        favorites.registerOnUpdateListener(TestService.recorder(FavoritesProvider.OnFavoriteProviderListener.class, calls));
        Config config = app.getConfig();

        // With -1 as the set id and no id stored yet, the call ends with a new set whose id the
        // config keeps; waiting for a positive stored id is how the test learns that id.
        favorites.changeCreateClientFavoritesPhotoCollection("anna", "client@example.com", -1,
                Collections.singletonList(new PhotoKey(1001, null)), null);
        waitFor(() -> config.getZenfolioClientFavoritesSetId("anna", "client@example.com") > 0);
        long setId = config.getZenfolioClientFavoritesSetId("anna", "client@example.com");
        // The set is read back straight from the service, so this checks what was stored there and
        // not the provider's own cache.
        assertEquals(1001, app.getZenfolioClient().loadClientFavoriteSet(setId).getResult().getPhotos()[0].getId());

        // Adds 1002 and removes 1001 in one call, so 1002 must end up as the set's first photo.
        favorites.changeCreateClientFavoritesPhotoCollection("anna", "client@example.com", setId,
                Collections.singletonList(new PhotoKey(1002, null)), Collections.singletonList(new PhotoKey(1001, null)));
        waitFor(() -> call(calls, "onChangeClientFavoritesPhotoCollectionSuccess") != null
                || call(calls, "onChangeClientFavoritesPhotoCollectionError") != null);
        assertNotNull(call(calls, "onChangeClientFavoritesPhotoCollectionSuccess"));
        assertEquals(1002, app.getZenfolioClient().loadClientFavoriteSet(setId).getResult().getPhotos()[0].getId());
        assertTrue(favorites.isPhotoFavorite(new PhotoKey(1002, null), "anna", "client@example.com"));

        // with the id unknown the client's sets are loaded first: a photo of the loaded set that is
        // then removed is no favourite any more
        calls.clear();
        favorites.changeCreateClientFavoritesPhotoCollection("anna", "client@example.com", -1,
                null, Collections.singletonList(new PhotoKey(1002, null)));
        waitFor(() -> call(calls, "onChangeClientFavoritesPhotoCollectionSuccess") != null
                || call(calls, "onChangeClientFavoritesPhotoCollectionError") != null);
        assertNotNull(call(calls, "onChangeClientFavoritesPhotoCollectionSuccess"));
        // 1002 was a favourite before this call and is removed by it, so the provider's view has
        // to follow the removal made after loading the client's sets.
        assertFalse(favorites.isPhotoFavorite(new PhotoKey(1002, null), "anna", "client@example.com"));
    }

    /**
     * A provider is built directly around a proxied client whose loadClientFavoritesSets returns
     * an empty response; a missing result must count as success with no sets, not as an error.
     */
    @Test
    public void aLoadOfTheClientsSetsWithNoResultIsReportedAsNoSets() throws Exception {
        FavoritesProvider favorites = new FavoritesProviderSimpleImpl(app.getTaskExecutor(),
                clientAnswering("loadClientFavoritesSets", new ZenfolioResponse<FavoritesSet[]>()), app.getGroupModel(), app.getConfig());
        List<String> calls = TestService.calls();
        favorites.registerOnUpdateListener(TestService.recorder(FavoritesProvider.OnFavoriteProviderListener.class, calls));
        favorites.loadClientFavoritesSets();
        waitFor(() -> call(calls, "onLoadClientFavoritesSetsSuccess") != null || call(calls, "onLoadClientFavoritesSetsError") != null);
        assertNotNull(call(calls, "onLoadClientFavoritesSetsSuccess"));
    }

    @Test
    public void imagesAreFetchedIntoTheCachesWithoutAView() throws Exception {
        // Photo set 10 supplies a photo from the service whose small thumbnail URI is then loaded.
        Photo photo = app.getZenfolioClient().loadPhotoSet(10, InformationLevel.Full, true).getResult().getPhotos()[0];
        Uri uri = Uri.parse(ImageHelper.getThumbnailPhotoUri(photo, ThumbnailType.SMALL));
        // The first load has no listener and only fetches into the caches; the second load of the
        // same URI must then report success to its listener.
        app.getImageLoader().loadImage(uri, false, false);

        List<String> calls = TestService.calls();
        app.getImageLoader().loadImage(uri, false, TestService.recorder(ImageLoader.ImageLoaderListener.class, calls));
        // Each poll advances the main looper by 200 ms of virtual time, so results posted to it
        // have run before the condition is checked.
        waitFor(() -> {
            // Picasso hands its results over in timed batches
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return call(calls, "onImageLoadSuccess") != null || call(calls, "onImageLoadError") != null;
        });
        assertNotNull(call(calls, "onImageLoadSuccess"));
    }

    /**
     * Each result must have the query in its title or, for a photo set, in its caption;
     * String.valueOf turns a null caption into text that does not match, and the PhotoSet cast
     * runs only when the title misses.
     */
    @Test
    public void searchReturnsTheGalleriesWhoseTitleMatches() throws Exception {
        GroupProvider search = app.getSearchResultProvider("beach");
        List<String> calls = TestService.calls();
        search.registerOnUpdateListener(TestService.recorder(GroupProvider.OnGroupProviderListener.class, calls));
        search.refresh();
        waitFor(() -> call(calls, "onGroupUpdateSuccess") != null || call(calls, "onGroupUpdateError") != null);

        assertTrue(search.getCount() > 0);
        for (int i = 0; i < search.getCount(); i++) {
            GroupElement element = (GroupElement) search.getItem(i);
            assertTrue(element.getTitle(), element.getTitle().toLowerCase().contains("beach")
                    || String.valueOf(((com.draroza.zenfolio.model.dto.PhotoSet) element).getCaption()).toLowerCase().contains("beach"));
        }
        // a new order before any result of another query: nothing to sort yet
        GroupProvider other = app.getSearchResultProvider("mountains");
        other.reload();
        // This provider was never refreshed, so it has no rows and reload leaves its count at
        // zero.
        assertEquals(0, other.getCount());
    }
}
