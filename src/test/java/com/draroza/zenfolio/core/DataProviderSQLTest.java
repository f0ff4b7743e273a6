/*
 * Tests DataProviderSQL on a real SQLite file, using groups and photo sets that ZenfolioJsonClient
 * fetches from a StubServer serving the stubs/data.json fixture. Before each test a new server
 * starts and a provider opens a database file in the app's external files directory. The tests
 * store data through the provider and read it back through its queries. They cover the folder,
 * gallery and photo hierarchy, access types, photo deletion, reopening the database, moments by
 * user, visitor sign-ins and root groups.
 */
package com.draroza.zenfolio.core;

import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.AccessUpdater;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.SignIn;
import com.draroza.zenfolio.stub.StubServer;
import com.draroza.zenfolio.web.ZenfolioJsonClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Paths;
import java.util.List;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The local store, built as the Application builds it, filled with what the service sends. */
@RunWith(RobolectricTestRunner.class)
public class DataProviderSQLTest {

    private StubServer server;
    private ZenfolioJsonClient client;
    private DataProviderSQL dataProvider;
    private File databaseFile;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take a free port, and the client then uses whatever base URL the
        // server reports.
        server = StubServer.start(0, Paths.get("stubs/data.json"));
        client = new ZenfolioJsonClient("test", server.getBaseUrl(), new OkHttpClient());
        databaseFile = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("databases"), "database");
        // Opened with DatabaseHelper.DATABASE_VERSION given explicitly; the reopen test uses the
        // two-argument constructor to check that it arrives at the same version.
        dataProvider = new DataProviderSQL(new DatabaseHelper(RuntimeEnvironment.getApplication(), databaseFile.getPath(), null, DatabaseHelper.DATABASE_VERSION));
    }

    @After
    public void tearDown() {
        // Only the server is stopped here; the database file is left in place.
        server.stop();
    }

    /**
     * Wraps an element in a GroupHierarchy whose username is the element's owner, the form
     * storeGroupHierarchy takes, and returns that call's success flag.
     */
    private boolean store(GroupElement element) {
        GroupHierarchy hierarchy = new GroupHierarchy();
        hierarchy.setGroupElement(element);
        hierarchy.setUsername(element.getOwner());
        return dataProvider.storeGroupHierarchy(hierarchy);
    }

    @Test
    public void nestedFoldersGalleriesAndPhotosAreStoredAndReadBack() throws Exception {
        // root 1 > Travel 2 > Alps 2019 (3) > Mountains (10, with a video)
        Group alps = client.loadGroup(3, InformationLevel.Full, true).getResult();
        PhotoSet mountains = client.loadPhotoSet(10, InformationLevel.Full, true).getResult();
        assertTrue(store(alps));
        assertTrue(store(mountains));

        // Parent ids come from the stored elements themselves: the gallery's parent is folder 3,
        // and folder 3's parent is 2.
        assertEquals(2, dataProvider.getParentGroupId(3));
        assertEquals(3, dataProvider.getParentGroupId(10));

        GroupHierarchy stored = dataProvider.getGroupHierarchy(3, false);
        assertEquals("Alps 2019", stored.getGroupElement().getTitle());
        // Compares only the number of child elements, not their contents.
        assertEquals(alps.getElements().length, ((Group) stored.getGroupElement()).getElements().length);

        List<Photo> photos = dataProvider.getPhotos(10);
        assertEquals(mountains.getPhotos().length, photos.size());
        for (Photo photo : mountains.getPhotos()) {
            Photo readBack = dataProvider.getPhoto(photo.getId());
            // Each photo's video flag and duration must survive the round trip, for stills and
            // videos alike.
            assertEquals(photo.isVideo(), readBack.isVideo());
            assertEquals(photo.getDuration(), readBack.getDuration());
        }
        // The video in the fixture gallery must keep a positive duration, so a duration lost on
        // storing shows up here.
        assertTrue(dataProvider.getPhoto(1003).getDuration() > 0);
    }

    @Test
    public void aNewAccessTypeIsReadBackAtOnce() throws Exception {
        // The fixture serves folder 3 as public; the update below must show in the very next read,
        // with no refetch from the service.
        assertTrue(store(client.loadGroup(3, InformationLevel.Full, true).getResult()));
        assertEquals(AccessType.Public, dataProvider.getGroupHierarchy(3, false).getGroupElement().getAccessDescriptor().getAccessType());
        AccessUpdater updater = new AccessUpdater();
        updater.setAccessType(AccessType.Private);
        assertTrue(dataProvider.updateGroupAccessControl(3, updater));
        assertEquals(AccessType.Private, dataProvider.getGroupHierarchy(3, false).getGroupElement().getAccessDescriptor().getAccessType());
    }

    @Test
    public void deletedPhotosAreEachCounted() throws Exception {
        PhotoSet mountains = client.loadPhotoSet(10, InformationLevel.Full, true).getResult();
        GroupHierarchy hierarchy = new GroupHierarchy();
        hierarchy.setGroupElement(mountains);
        int count = mountains.getPhotoCount();
        // Three ids are passed, but the last one is in no photo set. The count drops by two, so an
        // unknown id is skipped and not counted. This test works on GroupHierarchy alone and never
        // touches the database.
        assertTrue(hierarchy.deletePhotos(mountains.getPhotos()[0].getId(), mountains.getPhotos()[1].getId(), 999999));
        assertEquals(count - 2, mountains.getPhotos().length);
        // The photo array and the photo count field must shrink together.
        assertEquals(count - 2, (int) mountains.getPhotoCount());
    }

    @Test
    public void theHelpersOwnVersionOpensTheStoredDatabaseWithItsRows() {
        dataProvider.storeToMoments("anna", 12);
        // Opened without a version argument, the helper must accept the file written at
        // DATABASE_VERSION and see the row stored above.
        DataProviderSQL reopened = new DataProviderSQL(new DatabaseHelper(RuntimeEnvironment.getApplication(), databaseFile.getPath()));
        assertEquals(1, reopened.getMoments(DataProvider.MomentsSortOrder.NONE, "anna").size());
    }

    @Test
    public void momentsAreAddedListedByUserAndRemoved() {
        long beach = dataProvider.storeToMoments("anna", 12);
        dataProvider.storeToMoments("anna", 16);
        dataProvider.storeToMoments("ben", 21);

        // The login in upper case still finds both of that user's moments, so the user match
        // ignores case. A null user lists the moments of every user.
        List<Moment> anna = dataProvider.getMoments(DataProvider.MomentsSortOrder.NEWEST_FIRST, "ANNA");
        assertEquals(2, anna.size());
        assertEquals(3, dataProvider.getMoments(DataProvider.MomentsSortOrder.NONE, null).size());

        // storeToMoments returned the new row's id, which deleteMoment takes.
        assertTrue(dataProvider.deleteMoment(beach));
        List<Moment> left = dataProvider.getMoments(DataProvider.MomentsSortOrder.OLDEST_FIRST, "anna");
        assertEquals(1, left.size());
        // The moment left is the one for group 16.
        assertEquals(16, left.get(0).getGroupId());
    }

    @Test
    public void visitorSignInIsFoundByIdAndChangeNumber() throws Exception {
        // Photo set 14 carries a visitor sign-in in the fixture.
        SignIn signIn = client.loadPhotoSet(14, InformationLevel.Full, false).getResult().getSignIn();
        assertFalse(dataProvider.hasSignIn(signIn.getId(), signIn.getChangeNumber()));
        assertTrue(dataProvider.storeSignIn(14, signIn));
        assertTrue(dataProvider.hasSignIn(signIn.getId(), signIn.getChangeNumber()));
        // Storing the same sign-in a second time still reports success.
        assertTrue(dataProvider.storeSignIn(14, signIn));
        // A match needs both the id and the change number, so a newer change number counts as not
        // stored.
        assertFalse(dataProvider.hasSignIn(signIn.getId(), signIn.getChangeNumber() + 1));
    }

    @Test
    public void rootGroupIsKnownOnlyOnceStored() {
        // Known per login: storing a root for one user tells nothing about another.
        assertFalse(dataProvider.hasRootGroupHierarchy("anna"));
        assertTrue(dataProvider.storeRootGroupHierarchy("anna", 1));
        assertTrue(dataProvider.hasRootGroupHierarchy("anna"));
        assertFalse(dataProvider.hasRootGroupHierarchy("ben"));
    }
}
