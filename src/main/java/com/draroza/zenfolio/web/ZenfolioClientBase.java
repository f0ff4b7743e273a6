/*
 * Implements the remote-call side of a Zenfolio web-service client. Each public wrapper packs its
 * arguments into a positional Object array and hands it, with the remote method name and a typed
 * response class, to the abstract executeRequest. The parsed reply then goes through
 * handleResponse, which turns only a not-authenticated error into an exception and returns
 * everything else unchanged. Subclasses supply serialization and parsing, and can use
 * executeRequestInternal to POST a JSON payload to webServiceUrl plus the method name, and
 * getNextRequestId for a per-instance counter. login is the one method that chains calls: it
 * fetches a challenge, derives a salted SHA-256 proof and sends it to authenticate.
 */
package com.draroza.zenfolio.web;

import android.util.Log;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.json.ZenfolioResponseAccessDescriptor;
import com.draroza.zenfolio.json.ZenfolioResponseAuthChallenge;
import com.draroza.zenfolio.json.ZenfolioResponseBoolean;
import com.draroza.zenfolio.json.ZenfolioResponseCategories;
import com.draroza.zenfolio.json.ZenfolioResponseFavoriteSet;
import com.draroza.zenfolio.json.ZenfolioResponseFavoriteSets;
import com.draroza.zenfolio.json.ZenfolioResponseGroup;
import com.draroza.zenfolio.json.ZenfolioResponseLong;
import com.draroza.zenfolio.json.ZenfolioResponseLongArray;
import com.draroza.zenfolio.json.ZenfolioResponseMessage;
import com.draroza.zenfolio.json.ZenfolioResponseMessages;
import com.draroza.zenfolio.json.ZenfolioResponseOrderDetails;
import com.draroza.zenfolio.json.ZenfolioResponsePendingOrders;
import com.draroza.zenfolio.json.ZenfolioResponsePhoto;
import com.draroza.zenfolio.json.ZenfolioResponsePhotoResult;
import com.draroza.zenfolio.json.ZenfolioResponsePhotoSet;
import com.draroza.zenfolio.json.ZenfolioResponsePhotoSetResult;
import com.draroza.zenfolio.json.ZenfolioResponsePhotoSets;
import com.draroza.zenfolio.json.ZenfolioResponsePhotoSizes;
import com.draroza.zenfolio.json.ZenfolioResponsePhotos;
import com.draroza.zenfolio.json.ZenfolioResponseSignInResult;
import com.draroza.zenfolio.json.ZenfolioResponseString;
import com.draroza.zenfolio.json.ZenfolioResponseUser;
import com.draroza.zenfolio.json.ZenfolioResponseVoid;
import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.model.dto.AccessUpdater;
import com.draroza.zenfolio.model.dto.AuthChallenge;
import com.draroza.zenfolio.model.dto.Category;
import com.draroza.zenfolio.model.dto.DateTime;
import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupShiftOrder;
import com.draroza.zenfolio.model.dto.GroupUpdater;
import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.Message;
import com.draroza.zenfolio.model.dto.MessageUpdater;
import com.draroza.zenfolio.model.dto.OrderDetails;
import com.draroza.zenfolio.model.dto.PendingOrder;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoKey;
import com.draroza.zenfolio.model.dto.PhotoResult;
import com.draroza.zenfolio.model.dto.PhotoRotation;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.PhotoSetResult;
import com.draroza.zenfolio.model.dto.PhotoSetType;
import com.draroza.zenfolio.model.dto.PhotoSetUpdater;
import com.draroza.zenfolio.model.dto.PhotoSize;
import com.draroza.zenfolio.model.dto.PhotoUpdater;
import com.draroza.zenfolio.model.dto.ShiftOrder;
import com.draroza.zenfolio.model.dto.SignIn;
import com.draroza.zenfolio.model.dto.SignInData;
import com.draroza.zenfolio.model.dto.SortOrder;
import com.draroza.zenfolio.model.dto.UserWithOptions;
import com.draroza.zenfolio.model.dto.VideoPlaybackMode;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import timber.log.Timber;

/**
 * Base class with JSON message serialization/parsing support.
 */
public abstract class ZenfolioClientBase implements ZenfolioClient {

  /**
   * Log tag for the android.util.Log calls in login. The request path in executeRequestInternal
   * logs through Timber instead and does not use this tag.
   */
  private static final String TAG = ZenfolioClientBase.class.getName();

  /**
   * User agent header name.
   */
  protected static final String HEADER_USER_AGENT = "User-Agent";
  /**
   * Content type header name.
   */
  public static final String HEADER_CONTENT_TYPE = "Content-Type";
  /**
   * Accept header name.
   */
  public static final String HEADER_ACCEPT = "Accept";
  /**
   * Used as both the Content-Type and the Accept header value. The charset suffix appears only on
   * the MediaType given to the request body, not in these headers.
   */
  private static final String APPLICATION_JSON = "application/json";
  /**
   * Media type handed to RequestBody.create, so the payload string is encoded as UTF-8 bytes
   * before it is sent.
   */
  private static final MediaType JSON = MediaType.parse(APPLICATION_JSON + "; charset=utf-8");

  /**
   * Client that executeRequestInternal uses to run each call synchronously. This class never
   * closes or reconfigures it.
   */
  private final OkHttpClient httpClient;
  /**
   * Base address that the method name is appended to verbatim, with no separator added. It must
   * therefore already end where a method name can follow.
   */
  private final String        webServiceUrl;
  /**
   * Set as the User-Agent header on each request built in executeRequestInternal and exposed
   * through getUserAgent.
   */
  private final String        userAgent;

  /**
   * Counter behind getNextRequestId. It starts at 0, so the first id handed out is 1, and it is
   * never reset for the life of the instance.
   */
  private int requestId = 0;

  /**
   * Stores the three collaborators exactly as given, with no checks. A bad URL or missing client
   * only shows up when executeRequestInternal first builds or runs a request.
   */
  protected ZenfolioClientBase(OkHttpClient httpClient, String webServiceUrl, String userAgent) {
    this.httpClient = httpClient;
    this.webServiceUrl = webServiceUrl;
    this.userAgent = userAgent;
  }

  /**
   * This methods try to login user to Zenfolio.
   *
   * @param user User name to log in
   * @param password Password to log in
   * @return Response authentication token
   */
  @Override
  public ZenfolioResponse<String> login(String user, String password) {
    // The whole handshake sits in one try block. Any exception, or an OutOfMemoryError, is logged
    // under TAG and the method falls through to return null. Callers must therefore treat null as
    // a failure distinct from an error reply, which comes back as a response carrying an error.
    try {
      // First step: the server reply to GetChallenge carries the password salt and the challenge
      // bytes that the proof below is built from.
      ZenfolioResponse<AuthChallenge> authChallengeResponse = getChallenge(user);
      // Both the wrapper and its result must be present to compute a proof. A wrapper without a
      // result is an error reply and is handled after this block.
      if (authChallengeResponse != null && authChallengeResponse.getResult() != null) {
        final AuthChallenge authChallenge = authChallengeResponse.getResult();
        // One digest instance is used for both hashes. digest(byte[]) resets it after finishing,
        // so the second hash does not include the first hash's input.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // Copies the salt into a local array. The getter is called for the length and again on
        // every iteration, so it has to return the same contents each time.
        byte[] salt = new byte[authChallenge.getPasswordSalt().length];
        for (int i = 0; i < authChallenge.getPasswordSalt().length; i++) {
          salt[i] = authChallenge.getPasswordSalt()[i];
        }
        // The password is encoded as UTF-8, so any non-ASCII character adds more than one byte.
        // For example, é becomes two bytes and the salted buffer grows accordingly.
        final byte[] passwordBytes = password.getBytes("UTF-8");
        // salted is the salt followed immediately by the password bytes. With a 16-byte salt and
        // the password "abc" it is 16 + 3 = 19 bytes long.
        final byte[] salted = new byte[authChallenge.getPasswordSalt().length + passwordBytes.length];
        System.arraycopy(salt, 0, salted, 0, salt.length);
        System.arraycopy(passwordBytes, 0, salted, salt.length, passwordBytes.length);
        // First hash is SHA-256(salt + password). It is always 32 bytes, whatever the password
        // length.
        byte[] hash = digest.digest(salted);
        // The challenge bytes are copied the same way as the salt, through repeated getter calls.
        byte[] challenge = new byte[authChallenge.getChallenge().length];
        for (int i = 0; i < authChallenge.getChallenge().length; i++) {
          challenge[i] = authChallenge.getChallenge()[i];
        }
        // The second input is the challenge followed by the 32-byte hash, so its length is
        // challenge.length + 32. A 32-byte challenge, for example, gives 64 bytes.
        byte[] challengeAndPassword = new byte[challenge.length + hash.length];
        System.arraycopy(challenge, 0, challengeAndPassword, 0, challenge.length);
        System.arraycopy(hash, 0, challengeAndPassword, challenge.length, hash.length);
        // The proof is SHA-256(challenge + SHA-256(salt + password)), again 32 bytes. The password
        // itself never leaves this method.
        byte[] hashChallengeWithPassword = digest.digest(challengeAndPassword);
        // Both values are sent as int arrays rather than byte arrays. The service therefore
        // receives numbers from 0 to 255 instead of Java's signed -128 to 127.
        final int[] challengeInt = new int[challenge.length];
        final int[] hashChallengeWithPasswordInt = new int[hashChallengeWithPassword.length];
        for (int i = 0; i < challenge.length; i++) {
          // Masking with 0xFF makes each byte unsigned. Byte -1 (0xFF) becomes 255 and byte -128
          // becomes 128, while 0x7F stays 127. Without the mask, widening to int would keep the
          // negative values.
          challengeInt[i] = (challenge[i] & 0x00FF);
        }
        for (int i = 0; i < hashChallengeWithPassword.length; i++) {
          hashChallengeWithPasswordInt[i] = (hashChallengeWithPassword[i] & 0x00FF);
        }
        // The challenge goes first and the proof second, matching authenticate's parameter order.
        // Its reply, a token or an error, is returned unchanged.
        return authenticate(challengeInt, hashChallengeWithPasswordInt);
      }
      // Reached when the challenge reply had no result. Its error and id are copied into a
      // String-typed response so the caller can see why sign-in failed.
      ZenfolioResponse<String> response = new ZenfolioResponse<String>();
      // A null challenge reply skips this block and falls through to the final return null, the
      // same outcome as the catch blocks.
      if (authChallengeResponse != null) {
        response.setError(authChallengeResponse.getError());
        response.setId(authChallengeResponse.getId());
        // The result is set to null explicitly, marking this as an error reply for callers that
        // check getResult.
        response.setResult(null);
        return response;
      }
    } catch (NoSuchAlgorithmException e) {
      Log.e(TAG, "Exception while executing method: login: " + e.getMessage());
    } catch (Exception e) {
      Log.e(TAG, "Exception while executing method: login: " + e.getMessage());
    } catch (OutOfMemoryError ooe) {
      Log.e(TAG, "OOM Exception while executing method: login: " + ooe.getMessage());
    }
    return null;
  }

  /**
   * Returns user-agent HTTP header used in each call.
   * @return The user-agent value, or null if not provided.
   */
  @Override
  public String getUserAgent() {
    return userAgent;
  }

  /**
   * Executes a raw JSON request.
   * @param method method name appended to the web service URL
   * @param jsonPayload request JSON data
   * @return response stream, or null when the call was not successful
   * @throws IOException when a communication error occurs
   */
  InputStream executeRequestInternal(String method, String jsonPayload) throws IOException {
    // Plain concatenation: for the method "GetChallenge" the URL is webServiceUrl immediately
    // followed by "GetChallenge".
    final String url = webServiceUrl + method;
    // A null payload is logged as an empty string; the null itself is still handed to the request
    // body below.
    Timber.d("Request: %s,  URL: %s, params: {%s}", method, url, (jsonPayload != null ? jsonPayload : ""));
    // Every call is a POST with a JSON body. header() replaces any earlier value for the same
    // name, so each of these three headers appears once.
    final Request req = new Request.Builder().url(url)
                                             .post(RequestBody.create(JSON, jsonPayload))
                                             .header(HEADER_USER_AGENT, userAgent)
                                             .header(HEADER_CONTENT_TYPE, APPLICATION_JSON)
                                             .header(HEADER_ACCEPT, APPLICATION_JSON)
                                             .build();
    // Runs synchronously and blocks the calling thread until the response headers arrive. Network
    // failures surface to the caller as IOException.
    Response response = httpClient.newCall(req).execute();

    // Only 2xx codes count as success. Any other status returns null after its code is logged, and
    // the response is closed unread.
    if (response.isSuccessful()) {
      // The body is left open on purpose. The returned stream holds the connection, so the caller
      // owns it and must close it after reading.
      final ResponseBody responseBody = response.body();
      return responseBody.byteStream();
    }
    Timber.d("Response: code=%d", response.code());
    response.close();
    return null;
  }

  /**
   * Shared post-processing for every wrapper below. A null response passes through as null. An
   * error with a null code, or with any code other than E_NOTAUTHENTICATED, stays inside the
   * returned response for the caller to inspect. Only E_NOTAUTHENTICATED becomes a
   * NotAuthenticatedException carrying that error. Raw types let this one method serve every
   * result type.
   */
  protected ZenfolioResponse handleResponse(ZenfolioResponse response) throws ZenfolioClient.NotAuthenticatedException {
    if (response != null) {
      if (response.getError() != null) {
        final com.draroza.zenfolio.model.dto.Error error = response.getError();
        if(error.getCode() != null) {
          switch (error.getCode()) {
            case E_NOTAUTHENTICATED:
              throw new NotAuthenticatedException(response.getError());
            // Every other error code ends up here and the response is returned with its error
            // intact.
            default:
          }
        }
      }
    }
    return response;
  }

  /**
   * Sends the user name as the only parameter. login depends on this reply carrying the salt and
   * the challenge bytes.
   */
  @Override
  public ZenfolioResponse<AuthChallenge> getChallenge(String user) throws ZenfolioClient.NotAuthenticatedException {
    ZenfolioResponse<AuthChallenge> response =
        executeRequest("GetChallenge", new Object[] { user }, ZenfolioResponseAuthChallenge.class);
    return handleResponse(response);
  }

  /**
   * Both arrays travel as one two-element params array, challenge first. login fills them with
   * unsigned byte values from 0 to 255.
   */
  @Override
  public ZenfolioResponse<String> authenticate(int[] challenge, int[] proof) throws ZenfolioClient.NotAuthenticatedException {
    ZenfolioResponse<String> response =
        executeRequest("Authenticate", new Object[] { challenge, proof }, ZenfolioResponseString.class);
    return handleResponse(response);
  }

  /**
   * Sends the visitor key as the single parameter and parses the reply as a String. getVisitorKey
   * below takes no parameters at all.
   */
  @Override
  public ZenfolioResponse<String> authenticateVisitor(String visitorKey) throws ZenfolioClient.NotAuthenticatedException {
    ZenfolioResponse<String> response =
        executeRequest("AuthenticateVisitor", new Object[] { visitorKey }, ZenfolioResponseString.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<String> getVisitorKey() throws ZenfolioClient.NotAuthenticatedException {
    // An empty params array makes a call with no arguments.
    ZenfolioResponse<String> response =
        executeRequest("GetVisitorKey", new Object[] {}, ZenfolioResponseString.class);
    return handleResponse(response);
  }

  /**
   * The long id is autoboxed to a Long inside the params array. The same happens to every
   * primitive argument in these wrappers.
   */
  @Override
  public ZenfolioResponse<AccessDescriptor> loadAccessRealm(long accessRealmId) throws ZenfolioClient.NotAuthenticatedException {
    ZenfolioResponse<AccessDescriptor> response =
        executeRequest("LoadAccessRealm", new Object[] { accessRealmId }, ZenfolioResponseAccessDescriptor.class);
    return handleResponse(response);
  }

  /**
   * Three positional values: keyring, realm id, then the password as passed in. Unlike login, the
   * password is not hashed here.
   */
  @Override
  public ZenfolioResponse<String> keyringAddKeyPlain(String keyring, long realmId, String password) throws ZenfolioClient.NotAuthenticatedException {
    ZenfolioResponse<String> response =
        executeRequest("KeyringAddKeyPlain", new Object[] { keyring, realmId, password }, ZenfolioResponseString.class);
    return handleResponse(response);
  }

  /**
   * Only the keyring string is sent, and the reply is parsed as an array of Long.
   */
  @Override
  public ZenfolioResponse<Long[]> keyringGetUnlockedRealms(String keyring) throws ZenfolioClient.NotAuthenticatedException {
    ZenfolioResponse<Long[]> response =
        executeRequest("KeyringGetUnlockedRealms", new Object[] { keyring }, ZenfolioResponseLongArray.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<SignIn> signInPhotoSet(long photoSetId, SignInData signInData) throws ZenfolioClient.NotAuthenticatedException {
    // The sign-in data object goes second, after the id. Groups use the separate SignInGroup
    // method with the same parameter shape.
    ZenfolioResponse<SignIn> response =
        executeRequest("SignInPhotoSet", new Object[] { photoSetId, signInData }, ZenfolioResponseSignInResult.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<SignIn> signInGroup(long groupId, SignInData signInData) throws ZenfolioClient.NotAuthenticatedException {
    ZenfolioResponse<SignIn> response =
        executeRequest("SignInGroup", new Object[] { groupId, signInData }, ZenfolioResponseSignInResult.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Group> loadGroupHierarchy(String loginName) throws ZenfolioClient.NotAuthenticatedException {
    // The login name is the single parameter, and the reply is parsed into one Group.
    ZenfolioResponse<Group> response =
        executeRequest("LoadGroupHierarchy", new Object[] { loginName }, ZenfolioResponseGroup.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Group> loadGroup(long id, InformationLevel informationLevel, boolean includeChildren) throws ZenfolioClient.NotAuthenticatedException {
    // The informationLevel enum is passed as an object, and its wire form is left to the subclass
    // serializer. includeChildren is the third value.
    ZenfolioResponse<Group> response =
        executeRequest("LoadGroup", new Object[] { id, informationLevel, includeChildren}, ZenfolioResponseGroup.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<PhotoSet> loadPhotoSet(long photoSetId, InformationLevel informationLevel, boolean includePhotos) throws ZenfolioClient.NotAuthenticatedException {
    // Same shape as loadGroup: id, information level, then a boolean as the third value.
    ZenfolioResponse<PhotoSet> response =
        executeRequest("LoadPhotoSet", new Object[] { photoSetId, informationLevel, includePhotos }, ZenfolioResponsePhotoSet.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Photo[]> loadPhotoSetPhotos(long id, int offset, int limit) throws ZenfolioClient.NotAuthenticatedException {
    // offset and limit follow the id in that order, for paging through the set's photos.
    ZenfolioResponse<Photo[]> response =
        executeRequest("LoadPhotoSetPhotos", new Object[] { id, offset, limit }, ZenfolioResponsePhotos.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<UserWithOptions> loadPrivateProfile() throws ZenfolioClient.NotAuthenticatedException {
    // No arguments are sent. The reply is parsed the same way as loadPublicProfile, which sends
    // only a login name.
    ZenfolioResponse<UserWithOptions> response =
        executeRequest("LoadPrivateProfile", new Object[] {}, ZenfolioResponseUser.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<UserWithOptions> loadPublicProfile(String loginName) throws ZenfolioClient.NotAuthenticatedException {
    ZenfolioResponse<UserWithOptions> response =
        executeRequest("LoadPublicProfile", new Object[] { loginName }, ZenfolioResponseUser.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Group> updateGroup(long groupId, GroupUpdater updater) throws ZenfolioClient.NotAuthenticatedException {
    // Sends the id first and the updater second. createGroup below sends the same pair under a
    // different remote name.
    ZenfolioResponse<Group> response =
        executeRequest("UpdateGroup", new Object[] { groupId, updater }, ZenfolioResponseGroup.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Group> createGroup(long parentGroupId, GroupUpdater updater) throws ZenfolioClient.NotAuthenticatedException {
    // The first value is the parent group id passed in, followed by the updater that describes the
    // new group.
    ZenfolioResponse<Group> response =
        executeRequest("CreateGroup", new Object[] { parentGroupId, updater }, ZenfolioResponseGroup.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Void> deleteGroup(long groupId) throws ZenfolioClient.NotAuthenticatedException {
    // Void result type: the only information in the reply is its error, if there is one.
    ZenfolioResponse<Void> response =
        executeRequest("DeleteGroup", new Object[] { groupId }, ZenfolioResponseVoid.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<PhotoSet> updatePhotoSet(long id, PhotoSetUpdater updater) throws ZenfolioClient.NotAuthenticatedException {
    // The id and updater go in that order, and the reply is parsed as the updated PhotoSet.
    ZenfolioResponse<PhotoSet> response =
        executeRequest("UpdatePhotoSet", new Object[] { id, updater }, ZenfolioResponsePhotoSet.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<PhotoSet> createPhotoSet(long parentGroupId, PhotoSetType photoSetType, PhotoSetUpdater updater) throws ZenfolioClient.NotAuthenticatedException {
    // The set type sits between the parent id and the updater.
    ZenfolioResponse<PhotoSet> response =
        executeRequest("CreatePhotoSet", new Object[] { parentGroupId, photoSetType, updater }, ZenfolioResponsePhotoSet.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Void> deletePhotoSet(long photoSetId) throws ZenfolioClient.NotAuthenticatedException {
    ZenfolioResponse<Void> response =
        executeRequest("DeletePhotoSet", new Object[] { photoSetId }, ZenfolioResponseVoid.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Category[]> getCategories() throws ZenfolioClient.NotAuthenticatedException {
    // No parameters. The reply is parsed as an array of Category.
    ZenfolioResponse<Category[]> response =
        executeRequest("GetCategories", new Object[] {}, ZenfolioResponseCategories.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Photo> updatePhoto(long photoId, PhotoUpdater updater) throws ZenfolioClient.NotAuthenticatedException {
    // The updater object follows the photo id and is serialized by the subclass.
    ZenfolioResponse<Photo> response =
        executeRequest("UpdatePhoto", new Object[] { photoId, updater }, ZenfolioResponsePhoto.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Void> deletePhoto(long photoId) throws ZenfolioClient.NotAuthenticatedException {
    ZenfolioResponse<Void> response =
        executeRequest("DeletePhoto", new Object[] { photoId }, ZenfolioResponseVoid.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Void> deletePhotos(long[] ids) throws ZenfolioClient.NotAuthenticatedException {
    // The whole long[] is one element of the params array, not spread into separate values.
    ZenfolioResponse<Void> response =
        executeRequest("DeletePhotos", new Object[] { ids }, ZenfolioResponseVoid.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Photo> loadPhoto(long photoId, InformationLevel level) throws ZenfolioClient.NotAuthenticatedException {
    // The information level follows the photo id, as in the group and photo set loaders.
    ZenfolioResponse<Photo> response =
        executeRequest("LoadPhoto", new Object[] { photoId, level }, ZenfolioResponsePhoto.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Void> moveGroup(long groupId, long newParentGroupId, int position)
      throws ZenfolioClient.NotAuthenticatedException {
    // Three values: the group, the new parent group, then the int position.
    ZenfolioResponse<Void> response =
        executeRequest("MoveGroup", new Object[] { groupId, newParentGroupId, position },
                       ZenfolioResponseVoid.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Void> movePhotoSet(long photoSetId, long newParentGroupId, int position)
      throws ZenfolioClient.NotAuthenticatedException {
    // Same shape as moveGroup, with a photo set id in place of the group id.
    ZenfolioResponse<Void> response =
        executeRequest("MovePhotoSet", new Object[] { photoSetId, newParentGroupId, position },
                       ZenfolioResponseVoid.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Void> movePhoto(long photoId, long newPhotoSet, long newPhotoSetPosition, int position)
      throws ZenfolioClient.NotAuthenticatedException {
    // Four values in the order photo, new set, new set position as a long, then position as an
    // int. Both position arguments are forwarded unchanged.
    ZenfolioResponse<Void> response =
        executeRequest("MovePhoto",
                       new Object[] { photoId, newPhotoSet, newPhotoSetPosition, position },
                       ZenfolioResponseVoid.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Void> movePhotos(long newPhotoSet, long newPhotoSetPosition, Collection<Long> photoIds)
      throws ZenfolioClient.NotAuthenticatedException {
    // The Collection of ids is passed as a single object after the two longs. How it is serialized
    // depends on the subclass.
    ZenfolioResponse<Void> response =
        executeRequest("MovePhotos",
                       new Object[] { newPhotoSet, newPhotoSetPosition, photoIds },
                       ZenfolioResponseVoid.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Void> reorderGroup(long groupId, GroupShiftOrder order) throws ZenfolioClient.NotAuthenticatedException {
    // The order object is the second value. Photo sets use ShiftOrder in reorderPhotoSet, while
    // groups use GroupShiftOrder here.
    ZenfolioResponse<Void> response =
        executeRequest("ReorderGroup", new Object[] { groupId, order }, ZenfolioResponseVoid.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Void> reorderPhotoSet(long photoSetId, ShiftOrder order) throws ZenfolioClient.NotAuthenticatedException {
    ZenfolioResponse<Void> response =
        executeRequest("ReorderPhotoSet", new Object[] { photoSetId, order }, ZenfolioResponseVoid.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Void> reindexPhotoSet(long photoSetId, int startIndex, int[] photoIds) throws ZenfolioClient.NotAuthenticatedException {
    // photoIds is an int[] and is sent whole as the third element, after startIndex.
    ZenfolioResponse<Void> response =
        executeRequest("ReindexPhotoSet", new Object[] { photoSetId, startIndex, photoIds }, ZenfolioResponseVoid.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Photo> rotatePhoto(long photoId, PhotoRotation rotation) throws ZenfolioClient.NotAuthenticatedException {
    // The rotation enum follows the photo id, and the reply is parsed as the resulting Photo.
    ZenfolioResponse<Photo> response =
        executeRequest("RotatePhoto", new Object[] { photoId, rotation }, ZenfolioResponsePhoto.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Void> collectionAddPhoto(long collectionId, long photoId)
      throws ZenfolioClient.NotAuthenticatedException {
    // Collection calls send the collection id first and the photo id second. CollectionRemovePhoto
    // below uses the same order.
    final ZenfolioResponse<Void> response =
        executeRequest("CollectionAddPhoto", new Object[] { collectionId, photoId }, ZenfolioResponseVoid.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Void> collectionRemovePhoto(long collectionId, long photoId)
      throws ZenfolioClient.NotAuthenticatedException {
    final ZenfolioResponse<Void> response =
        executeRequest("CollectionRemovePhoto", new Object[] { collectionId, photoId }, ZenfolioResponseVoid.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Long> createFavoritesSet(String name, String photographerLogin, long[] photoIds)
      throws ZenfolioClient.NotAuthenticatedException {
    // Name, photographer login and the id array go in that order. The reply is parsed as a single
    // Long.
    final ZenfolioResponse<Long> response =
        executeRequest("CreateFavoritesSet", new Object[] { name, photographerLogin, photoIds }, ZenfolioResponseLong.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Void> shareFavoritesSet(long favoritesSetId,
                                                  String favoritesSetName,
                                                  String sharerName,
                                                  String sharerEmail,
                                                  String sharerMessage) throws ZenfolioClient.NotAuthenticatedException {
    // Five values in the declared order: the set id, then four strings.
    final ZenfolioResponse<Void> response =
        executeRequest("ShareFavoritesSet", new Object[]{ favoritesSetId, favoritesSetName, sharerName, sharerEmail, sharerMessage }, ZenfolioResponseVoid.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<FavoritesSet[]> loadSharedFavoritesSets() throws ZenfolioClient.NotAuthenticatedException {
    // No parameters. The reply is parsed as an array of FavoritesSet.
    final ZenfolioResponse<FavoritesSet[]> response =
        executeRequest("LoadSharedFavoritesSets", new Object[]{ }, ZenfolioResponseFavoriteSets.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Long> createFavoritesSetWithPhotoKeys(String name, String photographerLogin, List<PhotoKey> photoKeys) throws ZenfolioClient.NotAuthenticatedException {
    // Same as createFavoritesSet except that a List of PhotoKey objects replaces the long array.
    final ZenfolioResponse<Long> response =
        executeRequest("CreateFavoritesSetWithPhotoKeys", new Object[]{ name, photographerLogin, photoKeys }, ZenfolioResponseLong.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Boolean> changeClientFavoritesPhotoCollectionWithPhotoKeys(long favoritesSetId, List<PhotoKey> addPhotoKeys, List<PhotoKey> removePhotoKeys) throws ZenfolioClient.NotAuthenticatedException {
    // Two lists follow the set id, additions first and removals second. The reply is parsed as a
    // Boolean.
    final ZenfolioResponse<Boolean> response =
        executeRequest("ChangeClientFavoritesPhotoCollectionWithPhotoKeys", new Object[] { favoritesSetId, addPhotoKeys, removePhotoKeys }, ZenfolioResponseBoolean.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Long> updateGroupAccess(long groupId, AccessUpdater updater)
      throws ZenfolioClient.NotAuthenticatedException {
    // The three access updates share one shape, id then updater, and a Long reply. Only the remote
    // method name differs between them.
    final ZenfolioResponse<Long> response =
        executeRequest("UpdateGroupAccess", new Object[] { groupId, updater }, ZenfolioResponseLong.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Long> updatePhotoSetAccess(long photoSetId, AccessUpdater updater)
      throws ZenfolioClient.NotAuthenticatedException {
    final ZenfolioResponse<Long> response =
        executeRequest("UpdatePhotoSetAccess", new Object[] { photoSetId, updater }, ZenfolioResponseLong.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Long> updatePhotoAccess(long photoId, AccessUpdater updater)
      throws ZenfolioClient.NotAuthenticatedException {
    final ZenfolioResponse<Long> response =
        executeRequest("UpdatePhotoAccess", new Object[] { photoId, updater }, ZenfolioResponseLong.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Void> setPhotoSetTitlePhoto(long photoSetId, long photoId)
      throws ZenfolioClient.NotAuthenticatedException {
    // Photo set id first, photo id second. setGroupTitlePhoto below uses the same order with a
    // group id.
    final ZenfolioResponse<Void> response =
        executeRequest("SetPhotoSetTitlePhoto", new Object[] { photoSetId, photoId }, ZenfolioResponseVoid.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Void> setGroupTitlePhoto(long groupId, long photoId)
      throws ZenfolioClient.NotAuthenticatedException {
    final ZenfolioResponse<Void> response =
        executeRequest("SetGroupTitlePhoto", new Object[] { groupId, photoId }, ZenfolioResponseVoid.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<String> getVideoPlaybackUrl(long id, VideoPlaybackMode videoPlaybackMode, int width, int height)
      throws ZenfolioClient.NotAuthenticatedException {
    // Four values: the id, the playback mode enum, then width and height as the last two.
    final ZenfolioResponse<String> response =
        executeRequest("GetVideoPlaybackUrl", new Object[] { id, videoPlaybackMode, width, height }, ZenfolioResponseString.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<String> getDownloadOriginalKey(long[] photoIds, String password)
      throws ZenfolioClient.NotAuthenticatedException {
    // The id array goes first and the password string second.
    final ZenfolioResponse<String> response =
        executeRequest("GetDownloadOriginalKey", new Object[] { photoIds, password }, ZenfolioResponseString.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<String> createQuickBlogPost(long groupId, DateTime dateTime, String title, String body, String password, List<String> photoIds)
      throws ZenfolioClient.NotAuthenticatedException {
    // Six values in the declared order. The List of photo id strings is last.
    final ZenfolioResponse<String> response =
        executeRequest("CreateQuickBlogPost", new Object[] { groupId, dateTime, title, body, password, photoIds }, ZenfolioResponseString.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<PhotoSetResult> searchSetByText(String searchId, PhotoSetType photoSetType, SortOrder orderBy, String query, int offset, int limit)
      throws ZenfolioClient.NotAuthenticatedException {
    final ZenfolioResponse<PhotoSetResult> response =
        executeRequest("SearchSetByText", new Object[] { searchId, photoSetType, orderBy, query, offset, limit }, ZenfolioResponsePhotoSetResult.class);
    // The search id, type, order and query come first, then the offset and limit used for
    // paging.
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<PhotoSetResult> searchSetByCategory(String categoryIds, PhotoSetType photoSetType, SortOrder orderBy, int maxLevelOfSubCategories, int offset, int limit)
      throws ZenfolioClient.NotAuthenticatedException {
    // Here maxLevelOfSubCategories comes before offset and limit in the params array.
    final ZenfolioResponse<PhotoSetResult> response =
        executeRequest("SearchSetByCategory", new Object[] { categoryIds, photoSetType, orderBy, maxLevelOfSubCategories, offset, limit }, ZenfolioResponsePhotoSetResult.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<PhotoResult> searchPhotoByText(String searchId, SortOrder orderBy, String query, int offset, int limit)
      throws ZenfolioClient.NotAuthenticatedException {
    // Same as searchSetByText but without a set type: search id, order, query, offset, limit.
    final ZenfolioResponse<PhotoResult> response =
        executeRequest("SearchPhotoByText", new Object[] { searchId, orderBy, query, offset, limit }, ZenfolioResponsePhotoResult.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<PhotoResult> searchPhotoByCategory(String categoryIds, SortOrder orderBy, int offset, int limit, int maxLevelOfSubCategories)
      throws ZenfolioClient.NotAuthenticatedException {
    // This array puts offset and limit before maxLevelOfSubCategories, following this method's own
    // parameter list. searchSetByCategory uses the other order.
    final ZenfolioResponse<PhotoResult> response =
        executeRequest("SearchPhotoByCategory", new Object[] { categoryIds, orderBy, offset, limit, maxLevelOfSubCategories }, ZenfolioResponsePhotoResult.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<FavoritesSet> loadClientFavoriteSet(long favoritesSetId) throws NotAuthenticatedException {
    // The single set id is sent, and the reply is parsed into one FavoritesSet.
    final ZenfolioResponse<FavoritesSet> response =
        executeRequest("LoadClientFavoriteSet", new Object[] { favoritesSetId }, ZenfolioResponseFavoriteSet.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<PhotoSize[]> loadClientFavoriteSetPhotoSizes(long favoritesSetId, int offset, int limit) throws ZenfolioClient.NotAuthenticatedException {
    // Paged client-set calls send the set id, then offset, then limit.
    final ZenfolioResponse<PhotoSize[]> response =
        executeRequest("LoadClientFavoriteSetPhotoSizes", new Object[] { favoritesSetId, offset, limit }, ZenfolioResponsePhotoSizes.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Photo[]> loadClientFavoriteSetPhotos(long favoritesSetId, int offset, int limit) throws ZenfolioClient.NotAuthenticatedException {
    final ZenfolioResponse<Photo[]> response =
        executeRequest("LoadClientFavoriteSetPhotos", new Object[] { favoritesSetId, offset, limit }, ZenfolioResponsePhotos.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<FavoritesSet[]> loadClientFavoritesSets() throws ZenfolioClient.NotAuthenticatedException {
    // No parameters. The reply is parsed as an array of FavoritesSet.
    final ZenfolioResponse<FavoritesSet[]> response =
        executeRequest("LoadClientFavoritesSets", new Object[] {  }, ZenfolioResponseFavoriteSets.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<UserWithOptions> loadClientPrivateProfile() throws ZenfolioClient.NotAuthenticatedException {
    final ZenfolioResponse<UserWithOptions> response =
        executeRequest("LoadClientPrivateProfile", new Object[] {  }, ZenfolioResponseUser.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Boolean> resetClientPassword(String photographerLogin, String email) throws ZenfolioClient.NotAuthenticatedException {
    // Sends the login and email only. The reply is parsed as a Boolean.
    final ZenfolioResponse<Boolean> response =
        executeRequest("ResetClientPassword", new Object[] { photographerLogin, email }, ZenfolioResponseBoolean.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Boolean> changeClientFavoritesPhotoCollection(long favoritesSetId,
                                                                        long[] addPhotoIds,
                                                                        long[] removePhotoIds)
      throws ZenfolioClient.NotAuthenticatedException {
    // Same shape as changeClientFavoritesPhotoCollectionWithPhotoKeys, but using long arrays
    // instead of PhotoKey lists.
    final ZenfolioResponse<Boolean> response =
        executeRequest("ChangeClientFavoritesPhotoCollection", new Object[] { favoritesSetId, addPhotoIds, removePhotoIds }, ZenfolioResponseBoolean.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<String> createClientAccount(String photographerLogin, String fullName, String email, String password) throws ZenfolioClient.NotAuthenticatedException {
    // Four strings in the declared order. The password is sent as passed in.
    final ZenfolioResponse<String> response =
        executeRequest("CreateClientAccount", new Object[] { photographerLogin, fullName, email, password }, ZenfolioResponseString.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<String> createClientShareToFriendUrl(long favoritesSetId, boolean readOnly) throws ZenfolioClient.NotAuthenticatedException {
    // The readOnly flag is the second value, and the reply is parsed as a String.
    final ZenfolioResponse<String> response =
        executeRequest("CreateClientShareToFriendUrl", new Object[] { favoritesSetId, readOnly }, ZenfolioResponseString.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<FavoritesSet> loadSharedFavoriteSet(long favoritesSetId) throws ZenfolioClient.NotAuthenticatedException {
    // The shared-set loaders mirror the client-set ones, each with its own remote name and the
    // same parameters.
    final ZenfolioResponse<FavoritesSet> response =
        executeRequest("LoadSharedFavoriteSet", new Object[] { favoritesSetId }, ZenfolioResponseFavoriteSet.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<PhotoSize[]> loadSharedFavoriteSetPhotoSizes(long favoritesSetId, int offset, int limit) throws ZenfolioClient.NotAuthenticatedException {
    final ZenfolioResponse<PhotoSize[]> response =
        executeRequest("LoadSharedFavoriteSetPhotoSizes", new Object[] { favoritesSetId, offset, limit }, ZenfolioResponsePhotoSizes.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Photo[]> loadSharedFavoriteSetPhotos(long favoritesSetId, int offset, int limit) throws ZenfolioClient.NotAuthenticatedException {
    final ZenfolioResponse<Photo[]> response =
        executeRequest("LoadSharedFavoriteSetPhotos", new Object[] { favoritesSetId, offset, limit }, ZenfolioResponsePhotos.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Void> markSharedFavoritesSetAsReviewed(long favoritesSetId) throws ZenfolioClient.NotAuthenticatedException {
    // Sends the set id only. The Void reply carries nothing beyond a possible error.
    final ZenfolioResponse<Void> response =
        executeRequest("MarkSharedFavoritesSetAsReviewed", new Object[]{ favoritesSetId }, ZenfolioResponseVoid.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Photo[]> getPopularPhotos(int offset, int limit) throws ZenfolioClient.NotAuthenticatedException {
    // Paging-only call: offset then limit, with no other arguments. getRecentPhotos below has the
    // same shape.
    final ZenfolioResponse<Photo[]> response =
        executeRequest("GetPopularPhotos", new Object[] { offset, limit }, ZenfolioResponsePhotos.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<PhotoSet[]> getPopularSets(PhotoSetType photoSetType, int offset, int limit) throws ZenfolioClient.NotAuthenticatedException {
    // The set type comes before offset and limit, and the reply is parsed as an array of PhotoSet.
    final ZenfolioResponse<PhotoSet[]> response =
        executeRequest("GetPopularSets", new Object[] { photoSetType, offset, limit },
                       ZenfolioResponsePhotoSets.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Photo[]> getRecentPhotos(int offset, int limit) throws ZenfolioClient.NotAuthenticatedException {
    final ZenfolioResponse<Photo[]> response =
        executeRequest("GetRecentPhotos", new Object[]{ offset, limit }, ZenfolioResponsePhotos.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<PhotoSet[]> getRecentSets(PhotoSetType photoSetType, int offset, int limit) throws ZenfolioClient.NotAuthenticatedException {
    final ZenfolioResponse<PhotoSet[]> response =
        executeRequest("GetRecentSets", new Object[] { photoSetType, offset, limit }, ZenfolioResponsePhotoSets.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Message[]> loadMessages(String groupPath, DateTime older, boolean includeReplies) throws ZenfolioClient.NotAuthenticatedException {
    // older is a DateTime object passed through to the serializer, and includeReplies goes last.
    final ZenfolioResponse<Message[]> response =
        executeRequest("LoadMessages", new Object[] { groupPath, older, includeReplies }, ZenfolioResponseMessages.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Message> addMessage(String groupPath, MessageUpdater message) throws ZenfolioClient.NotAuthenticatedException {
    // Group path first, then the MessageUpdater. The reply is parsed as the resulting Message.
    final ZenfolioResponse<Message> response =
        executeRequest("AddMessage", new Object[] { groupPath, message }, ZenfolioResponseMessage.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Void> deleteMessage(String groupPath, int id) throws ZenfolioClient.NotAuthenticatedException {
    // The message id is an int here, sent after the group path.
    final ZenfolioResponse<Void> response =
        executeRequest("DeleteMessage", new Object[] { groupPath, id }, ZenfolioResponseVoid.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Long> createPhotoFromUrl(Long photoSetId, String filename, String url) throws ZenfolioClient.NotAuthenticatedException {
    // photoSetId is a boxed Long, so a null is placed into the params array as is. What the
    // serializer does with it is up to the subclass.
    final ZenfolioResponse<Long> response =
        executeRequest("CreatePhotoFromUrl", new Object[] { photoSetId, filename, url }, ZenfolioResponseLong.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Long> createVideoFromUrl(Long photoSetId, String filename, String url) throws ZenfolioClient.NotAuthenticatedException {
    // Same three values as createPhotoFromUrl, sent under the video remote name.
    final ZenfolioResponse<Long> response =
        executeRequest("CreateVideoFromUrl", new Object[] { photoSetId, filename, url }, ZenfolioResponseLong.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Boolean> checkPrivilege(String loginName, String privilege) throws ZenfolioClient.NotAuthenticatedException {
    // Login name then privilege string. The reply is parsed as a Boolean.
    final ZenfolioResponse<Boolean> response =
        executeRequest("CheckPrivilege", new Object[] {loginName, privilege}, ZenfolioResponseBoolean.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<List<PendingOrder>> loadPendingOrders() throws ZenfolioClient.NotAuthenticatedException {
    // The result type here is a List rather than an array.
    final ZenfolioResponse<List<PendingOrder>> response =
        executeRequest("LoadPendingOrders", new Object[] {}, ZenfolioResponsePendingOrders.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<OrderDetails> loadOrderDetails(String id) throws ZenfolioClient.NotAuthenticatedException {
    // The order id is a String, sent as the single parameter.
    final ZenfolioResponse<OrderDetails> response =
        executeRequest("LoadOrderDetails", new Object[] {id}, ZenfolioResponseOrderDetails.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Void> acceptOrder(long photoSetId, String billingName, String billingEmail, String shippingName, boolean allowWatermark, boolean allowCustomPrices, boolean allowPdf, boolean showRetouchTime) throws ZenfolioClient.NotAuthenticatedException {
    // Eight values: the set id, three strings, then four booleans in the declared order.
    // ApproveOrder and ShipOrder below send the same eight.
    final ZenfolioResponse<Void> response =
        executeRequest("AcceptOrder",
                       new Object[] { photoSetId, billingName, billingEmail, shippingName, allowWatermark, allowCustomPrices, allowPdf, showRetouchTime },
                       ZenfolioResponseVoid.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Void> approveOrder(long photoSetId, String billingName, String billingEmail, String shippingName, boolean allowWatermark, boolean allowCustomPrices, boolean allowPdf, boolean showRetouchTime) throws ZenfolioClient.NotAuthenticatedException {
    final ZenfolioResponse<Void> response =
        executeRequest("ApproveOrder",
                       new Object[] { photoSetId, billingName, billingEmail, shippingName, allowWatermark, allowCustomPrices, allowPdf, showRetouchTime },
                       ZenfolioResponseVoid.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Void> shipOrder(long photoSetId, String billingName, String billingEmail, String shippingName, boolean allowWatermark, boolean allowCustomPrices, boolean allowPdf, boolean showRetouchTime) throws ZenfolioClient.NotAuthenticatedException {
    final ZenfolioResponse<Void> response =
        executeRequest("ShipOrder",
                       new Object[] { photoSetId, billingName, billingEmail, shippingName, allowWatermark, allowCustomPrices, allowPdf, showRetouchTime },
                       ZenfolioResponseVoid.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<Void> cancelOrder(long photoSetId, String billingName, String billingEmail, String shippingName, boolean allowWatermark, boolean allowCustomPrices, boolean allowPdf) throws ZenfolioClient.NotAuthenticatedException {
    // Seven values: the same as the other order calls but without the showRetouchTime flag.
    final ZenfolioResponse<Void> response =
        executeRequest("CancelOrder",
                       new Object[] { photoSetId, billingName, billingEmail, shippingName, allowWatermark, allowCustomPrices, allowPdf },
                       ZenfolioResponseVoid.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<String> getGroupAppStart(long groupId) throws ZenfolioClient.NotAuthenticatedException {
    // Single id with a String reply. The group and photo set variants differ only in remote name.
    final ZenfolioResponse<String> response =
        executeRequest("GetGroupAppStart", new Object[] { groupId }, ZenfolioResponseString.class);
    return handleResponse(response);
  }

  @Override
  public ZenfolioResponse<String> getPhotoSetAppStart(long photoSetId) throws ZenfolioClient.NotAuthenticatedException {
    final ZenfolioResponse<String> response =
        executeRequest("GetPhotoSetAppStart", new Object[] { photoSetId }, ZenfolioResponseString.class);
    return handleResponse(response);
  }

  /**
   * Pre-increment: the first call returns 1, then 2, and so on. After Integer.MAX_VALUE the next
   * value wraps to Integer.MIN_VALUE.
   */
  protected int getNextRequestId() {
    return ++requestId;
  }

  /**
   * Implemented by subclasses to serialize the call and parse the reply into responseClass. The
   * params array is positional: element order must match the remote method's parameter order
   * exactly. An empty array means a call without parameters.
   */
  protected abstract <R> R executeRequest(String method, Object[] params, Class<R> responseClass);
}
