/*
 * Plain JUnit tests of ZenfolioJsonClient over HTTP, against a StubServer that is started on a
 * free port before each test from the stubs data file and stopped after it. The same OkHttp client
 * serves the JSON client and the raw image requests, and its network interceptor adds the keyring
 * header whenever the keyring field is set. Errors reach the caller in two ways: most stay inside
 * the response, while not-authenticated is thrown as an exception.
 */
package com.draroza.zenfolio.web;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.nio.file.Paths;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The web-service client against the replacement service started on a free port. */
public class ZenfolioJsonClientTest {

    private StubServer server;
    /** Sent as X-Zenfolio-Keyring when set, as the app's network interceptor does. */
    private String keyring;
    /**
     * Shared by the JSON client and the raw image requests, so both go through the keyring
     * interceptor.
     */
    private OkHttpClient http;
    private ZenfolioJsonClient client;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; the client takes its base URL from the
        // server.
        server = StubServer.start(0, Paths.get("stubs/data.json"));
        // The header is added per request from the field's current value, so a keyring stored
        // partway through a test applies to every later request.
        http = new OkHttpClient.Builder().addNetworkInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            if (keyring != null) {
                request.header(ZenfolioClient.X_ZENFOLIO_KEYRING, keyring);
            }
            return chain.proceed(request.build());
        }).build();
        client = new ZenfolioJsonClient("test 2.0.4", server.getBaseUrl(), http);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A correct password gives a result and no error; a wrong one gives no result and an
     * E_INVALIDCREDENTIALS error that carries a message.
     */
    @Test
    public void clientSignsInByChallengeAndResponse() {
        ZenfolioResponse<String> ok = client.login("anna:client@example.com", "secret");
        assertNull(ok.getError());
        assertNotNull(ok.getResult());

        ZenfolioResponse<String> wrong = client.login("anna:client@example.com", "wrong");
        assertNull(wrong.getResult());
        assertEquals(ErrorCode.E_INVALIDCREDENTIALS, wrong.getError().getCode());
        assertNotNull(wrong.getError().getMessage());
    }

    /**
     * The hierarchy root has no parent groups, and a gallery loaded with photos must hold as many
     * photos as its photo count, each with an access mask, with at least one video among them.
     */
    @Test
    public void hierarchyAndGalleryWithPhotosLoad() throws Exception {
        Group root = client.loadGroupHierarchy("anna").getResult();
        assertEquals(0, root.getParentGroups().length);
        Group travel = (Group) find(root.getElements(), "Travel");
        assertTrue(find(travel.getElements(), "Beach") instanceof PhotoSet);

        PhotoSet mountains = client.loadPhotoSet(10, InformationLevel.Full, true).getResult();
        assertEquals(mountains.getPhotoCount().intValue(), mountains.getPhotos().length);
        boolean hasVideo = false;
        for (Photo photo : mountains.getPhotos()) {
            assertNotNull(photo.getAccessDescriptor().getAccessMask());
            // The |= keeps the flag true once any photo is a video.
            hasVideo |= photo.isVideo();
        }
        assertTrue(hasVideo);
    }

    @Test
    public void protectedGalleryPhotosNeedTheRealmInTheKeyring() throws Exception {
        // the photo list is served (the app asks for the password itself); the images are refused
        Photo photo = client.loadPhotoSet(13, InformationLevel.Full, true).getResult().getPhotos()[0];
        // The image URL is built from the photo's host and core path, and the request goes through
        // the shared client with no keyring yet.
        Request image = new Request.Builder().url("http://" + photo.getUrlHost() + photo.getUrlCore() + "-2.jpg").build();
        // Without a keyring the image is refused with 403.
        assertEquals(403, http.newCall(image).execute().code());

        // A wrong password for realm 101 returns an error and no keyring; the right one returns a
        // keyring, which is stored in the field so the interceptor sends it.
        assertEquals(ErrorCode.E_INVALIDCREDENTIALS, client.keyringAddKeyPlain("", 101, "guess").getError().getCode());
        keyring = client.keyringAddKeyPlain("", 101, "wedding2019").getResult();
        assertNotNull(keyring);

        // The same request now succeeds with 200 only because of the keyring header.
        assertEquals(200, http.newCall(image).execute().code());
    }

    /**
     * Loading favourites with no sign-in throws NotAuthenticatedException carrying the error,
     * while an unknown photo set id comes back as E_NOSUCHOBJECT inside the response.
     */
    @Test
    public void notAuthenticatedBecomesTheExceptionAndOtherErrorsStayInTheResponse() throws Exception {
        try {
            client.loadClientFavoritesSets();
            fail("favourites need a signed-in client");
        } catch (ZenfolioClient.NotAuthenticatedException e) {
            assertEquals(ErrorCode.E_NOTAUTHENTICATED, e.error.getCode());
        }
        assertEquals(ErrorCode.E_NOSUCHOBJECT, client.loadPhotoSet(999999, InformationLevel.Full, false).getError().getCode());
    }

    /**
     * Returns the first element whose title matches exactly, or fails the test with an
     * AssertionError that names the missing title.
     */
    private static GroupElement find(GroupElement[] elements, String title) {
        for (GroupElement element : elements) {
            if (title.equals(element.getTitle())) {
                return element;
            }
        }
        throw new AssertionError("no element " + title);
    }
}
