/*
 * Declares the contract a Zenfolio service client must meet, covering browsing, search, editing,
 * favorites, orders, messages and access control. Apart from getUserAgent, each method returns a
 * ZenfolioResponse wrapping its typed result, with Void where no value comes back. Every method
 * except getUserAgent and login declares NotAuthenticatedException, so callers of the rest must
 * catch or rethrow it. Two nested callback interfaces let callers observe photo transfers and
 * signal cancellation, and the constants give a default agent name and two header-style key names.
 */
package com.draroza.zenfolio.web;

import android.graphics.Bitmap;

import com.draroza.zenfolio.json.ZenfolioResponse;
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

import java.util.Collection;
import java.util.List;

/**
 * Only signatures are fixed here; how each call reaches the service, and when
 * NotAuthenticatedException is thrown rather than a failed response returned, is left to each
 * implementation.
 */
public interface ZenfolioClient
{
    /**
     * Checked exception, so every method that declares it forces callers to handle it; it carries
     * the service error object rather than only a message.
     */
    public static class NotAuthenticatedException extends Exception
    {
        /**
         * Public and final, set once by the constructor, so handlers read the error details
         * directly; it holds whatever the thrower passed, null included, since nothing checks it.
         */
        public final com.draroza.zenfolio.model.dto.Error error;

        /**
         * Does not pass a message to super, so getMessage returns null and the details live only
         * in the error field.
         */
        public NotAuthenticatedException(com.draroza.zenfolio.model.dto.Error error)
        {
            this.error = error;
        }
    }

    /**
     * Callback interface for reporting photo transfer progress.
     */
    public static interface IPhotoTransferProgress
    {
        /**
         * Every callback starts with the same context and url parameters, so one listener can tell
         * several concurrent transfers apart by them.
         */
        void onTransferStart(Object context, String url, String targetPath);
        /**
         * Sizes are longs, so files past the int range do not overflow; for a percentage divide
         * bytesWritten by totalBytes, e.g. 512 of 2048 gives 25 percent, and guard against a zero
         * total before dividing.
         */
        void onTransferProgress(Object context, String url, String targetPath, long bytesWritten, long totalBytes);
        /**
         * The three completion overloads differ in how the result is delivered: written to
         * targetPath, held as an in-memory Bitmap, or reported as a redirect URL with its content
         * length.
         */
        void onTransferComplete(Object context, String url, String targetPath);
        /**
         * With a String and a Bitmap overload both taking three arguments, a call passing a bare
         * null third argument is ambiguous and needs a cast.
         */
        void onTransferComplete(Object context, String url, Bitmap bitmap);
        void onTransferComplete(Object context, String url, String redirectUrl, long contentLength);
        /**
         * Errors carry the exception and a retries count, so a listener can report how many
         * attempts were made.
         */
        void onTransferError(Object context, String url, String targetPath, Exception e, int retries);
    }

    /**
     * Offers only a boolean query, so cancellation is noticed only when the running operation
     * calls isCancelled; nothing interrupts it in between.
     */
    public static interface ICancelControl
    {
        boolean isCancelled();
    }

    /**
     * Constant agent name available to implementations and callers; getUserAgent is what reports
     * the agent a given client actually uses.
     */
    public static final String DEFAULT_AGENT_NAME = "Zenfolio Android";

    /**
     * Names follow the X- pattern of HTTP extension headers; HTTP header names compare
     * case-insensitively, so match them that way.
     */
    public static final String X_ZENFOLIO_TOKEN = "X-Zenfolio-Token";
    public static final String X_ZENFOLIO_KEYRING = "X-Zenfolio-Keyring";


    /**
     * The only member with neither a response wrapper nor a checked exception.
     */
    public abstract String getUserAgent();

    public abstract ZenfolioResponse<Category[]> getCategories() throws NotAuthenticatedException;

    /**
     * Recent and popular lists page with skip and take counts, e.g. skip 20 with take 10 asks for
     * the ten entries after the first twenty; the set variants also filter by PhotoSetType.
     */
    public abstract ZenfolioResponse<PhotoSet[]> getRecentSets(PhotoSetType type, int skip, int take) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<PhotoSet[]> getPopularSets(PhotoSetType type, int skip, int take) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<Photo[]> getRecentPhotos(int skip, int take) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<Photo[]> getPopularPhotos(int skip, int take) throws NotAuthenticatedException;

    /**
     * The AppStart, visitor key, playback URL and download key calls each return a bare String
     * inside the response, whose format the service decides, not this type.
     */
    public abstract ZenfolioResponse<String> getGroupAppStart(long groupId) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<String> getPhotoSetAppStart(long photoSetId) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<String> getVisitorKey() throws NotAuthenticatedException;

    public abstract ZenfolioResponse<String> getVideoPlaybackUrl(long photoId, VideoPlaybackMode playbackMode, int playerWidth,
            int playerHeight) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<String> getDownloadOriginalKey(long[] photoIds, String password) throws NotAuthenticatedException;

    /**
     * The Boolean is boxed, so code unboxing the value must handle null.
     */
    public abstract ZenfolioResponse<Boolean> checkPrivilege(String privilege, String passwordToken) throws NotAuthenticatedException;

    /**
     * A public profile is chosen by login name, while the two private loads take no argument and
     * depend on the identity the client already holds.
     */
    public abstract ZenfolioResponse<UserWithOptions> loadPublicProfile(String loginName) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<UserWithOptions> loadPrivateProfile() throws NotAuthenticatedException;

    public abstract ZenfolioResponse<UserWithOptions> loadClientPrivateProfile() throws NotAuthenticatedException;

    /**
     * Returns a single Group for the named login rather than an array.
     */
    public abstract ZenfolioResponse<Group> loadGroupHierarchy(String loginName) throws NotAuthenticatedException;

    /**
     * Group and photo set sign-in both take SignInData and return SignIn, differing only in which
     * id they target.
     */
    public abstract ZenfolioResponse<SignIn> signInGroup(long groupId, SignInData signInData) throws NotAuthenticatedException;

    /**
     * The information level sets how much detail loads, and the boolean decides whether children,
     * or photos for loadPhotoSet, come along.
     */
    public abstract ZenfolioResponse<Group> loadGroup(long groupId, InformationLevel informationLevel, boolean includeChildren) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<PhotoSet> loadPhotoSet(long photoSetId, InformationLevel informationLevel, boolean includePhotos) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<SignIn> signInPhotoSet(long photoSetId, SignInData signInData) throws NotAuthenticatedException;

    /**
     * Pages with start and count, unlike the skip and take naming used elsewhere; neither is
     * range-checked by the type.
     */
    public abstract  ZenfolioResponse<Photo[]> loadPhotoSetPhotos(long photoSetId, int start, int count) throws NotAuthenticatedException;

    public abstract  ZenfolioResponse<Photo> loadPhoto(long photoId, InformationLevel informationLevel) throws NotAuthenticatedException;

    /**
     * Text searches carry a searchId, sort order and a start/count window; the set variant adds a
     * PhotoSetType filter and returns PhotoSetResult instead of PhotoResult.
     */
    public abstract ZenfolioResponse<PhotoResult> searchPhotoByText(String searchId, SortOrder sorting, String query, int start, int count) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<PhotoSetResult> searchSetByText(String searchId, PhotoSetType type, SortOrder sorting, String query, int start, int count) throws NotAuthenticatedException;

    /**
     * Category searches take the category id as a String and an int recursiveMode whose accepted
     * values the type does not constrain.
     */
    public abstract ZenfolioResponse<PhotoResult> searchPhotoByCategory(String categoryId, SortOrder sorting, int start, int count, int recursiveMode) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<PhotoSetResult> searchSetByCategory(String categoryId, PhotoSetType type, SortOrder sorting, int start, int count, int recursiveMode) throws NotAuthenticatedException;

    /**
     * Edits and rotation return the updated Photo, whereas the title-photo and delete calls return
     * Void.
     */
    public abstract ZenfolioResponse<Photo> updatePhoto(long photoId, PhotoUpdater photoUpdater) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<Photo> rotatePhoto(long photoId, PhotoRotation photoRotation) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<PhotoSet> updatePhotoSet(long photoSetId, PhotoSetUpdater photoSetUpdater) throws NotAuthenticatedException;

    /**
     * createGroup and updateGroup share the GroupUpdater shape, and both take a group id first.
     */
    public abstract ZenfolioResponse<Group> createGroup(long groupId, GroupUpdater groupUpdater) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<Void> setPhotoSetTitlePhoto(long photoSetId, long photoId) throws NotAuthenticatedException;

    /**
     * Besides the updater, a new photo set needs the containing group id and a PhotoSetType.
     */
    public abstract ZenfolioResponse<PhotoSet> createPhotoSet(long groupId, PhotoSetType photoSetType, PhotoSetUpdater photoSetUpdater) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<Group> updateGroup(long groupId, GroupUpdater groupUpdater) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<Void> setGroupTitlePhoto(long groupId, long photoId) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<Void> deletePhotoSet(long photoSetId) throws NotAuthenticatedException;

    /**
     * Batch and single deletes exist side by side; the batch form takes a primitive long array.
     */
    public abstract ZenfolioResponse<Void> deletePhotos(long[] photoIds) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<Void> deletePhoto(long photoId) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<Void> deleteGroup(long groupId) throws NotAuthenticatedException;

    /**
     * Client account calls are keyed by the photographer login; the reset answers with a Boolean
     * and account creation with a String.
     */
    public abstract ZenfolioResponse<Boolean> resetClientPassword(String photographerLogin, String email) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<String> createClientAccount(String photographerLogin, String fullName, String email, String password) throws NotAuthenticatedException;

    /**
     * Visitor authentication takes a key string; authenticate takes int arrays for the challenge
     * and its response, and getChallenge yields an AuthChallenge.
     */
    public abstract ZenfolioResponse<String> authenticateVisitor(String visitorKey) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<String> authenticate(int[] challenge, int[] response) throws NotAuthenticatedException;

    /**
     * Favorites come in client and shared variants, each with a list call, a single-set load, and
     * skip/take paged loads of photos and of PhotoSize entries.
     */
    public abstract ZenfolioResponse<FavoritesSet[]> loadClientFavoritesSets() throws NotAuthenticatedException;

    public abstract ZenfolioResponse<FavoritesSet[]> loadSharedFavoritesSets() throws NotAuthenticatedException;

    public abstract ZenfolioResponse<FavoritesSet> loadSharedFavoriteSet(long favoritesSetId) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<FavoritesSet> loadClientFavoriteSet(long favoritesSetId) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<Photo[]> loadSharedFavoriteSetPhotos(long favoritesSetId, int skip, int take) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<PhotoSize[]> loadSharedFavoriteSetPhotoSizes(long favoritesSetId, int skip, int take) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<Photo[]> loadClientFavoriteSetPhotos(long favoritesSetId, int skip, int take) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<PhotoSize[]> loadClientFavoriteSetPhotoSizes(long favoritesSetId, int skip, int take) throws NotAuthenticatedException;

    /**
     * Sharing takes the set name plus the sharer's name, email and message as strings.
     */
    public abstract ZenfolioResponse<Void> shareFavoritesSet(long favoritesSetId, String favoritesSetName, String sharerName, String sharerEmail, String sharerMessage) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<Void> markSharedFavoritesSetAsReviewed(long favoritesSetId) throws NotAuthenticatedException;

    /**
     * The only call that returns a java.util.List inside the response instead of an array.
     */
    public abstract ZenfolioResponse<List<PendingOrder>> loadPendingOrders() throws NotAuthenticatedException;

    /**
     * Adds and removes in one call using long arrays; the WithPhotoKeys variant takes lists of
     * PhotoKey instead.
     */
    public abstract ZenfolioResponse<Boolean> changeClientFavoritesPhotoCollection(long favoritesSetId, long[] addPhotoIds,
                                                                                   long[] removePhotoIds) throws NotAuthenticatedException;

    /**
     * Tags go as a List of strings and the date as the service DateTime type, not a java.time
     * value.
     */
    public abstract ZenfolioResponse<String> createQuickBlogPost(long groupId, DateTime postDate, String title,
            String sourceFeedUrl, String feedItemId, List<String> tags) throws NotAuthenticatedException;

    /**
     * Both from-URL creations take a boxed Long set id, so the type admits null, unlike the
     * primitive ids elsewhere, and answer with a Long.
     */
    public abstract ZenfolioResponse<Long> createPhotoFromUrl(Long photoSetId, String fileName, String url) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<Long> createVideoFromUrl(Long photoSetId, String fileName, String url) throws NotAuthenticatedException;

    /**
     * Accepts any Collection of boxed Long ids, so null elements are possible at the type level.
     */
    public abstract ZenfolioResponse<Void> movePhotos(long sourcePhotoSetId, long targetPhotoSetId,
        Collection<Long> photoIds) throws NotAuthenticatedException;

    /**
     * Declared without abstract, yet still abstract, as every bodiless interface method is.
     */
    public ZenfolioResponse<Boolean> changeClientFavoritesPhotoCollectionWithPhotoKeys(long favoritesSetId,
            List<PhotoKey> addPhotoKeys, List<PhotoKey> removePhotoKeys) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<String> createClientShareToFriendUrl(long favoritesSetId,
            boolean readOnly) throws NotAuthenticatedException;

    /**
     * Keyring calls pass the keyring as a String and get back either a String or a Long array.
     */
    public abstract ZenfolioResponse<String> keyringAddKeyPlain(String keyring, long realmId, String password) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<Long[]> keyringGetUnlockedRealms(String keyring) throws NotAuthenticatedException;

    /**
     * Favorites sets can be created from raw photo ids or from PhotoKey lists; both answer with a
     * Long.
     */
    public abstract ZenfolioResponse<Long> createFavoritesSet(String name, String photographerLogin, long[] photoIds) throws NotAuthenticatedException;
    public abstract ZenfolioResponse<Long> createFavoritesSetWithPhotoKeys(String name, String photographerLogin, List<PhotoKey> photoKeys) throws NotAuthenticatedException;

    /**
     * Collection add and remove each handle one photo per call.
     */
    public abstract ZenfolioResponse<Void> collectionAddPhoto(long collectionId, long photoId) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<Void> collectionRemovePhoto(long collectionId, long photoId) throws NotAuthenticatedException;

    /**
     * Move calls place the item at an int index within the target; the base of that index is set
     * by the service.
     */
    public abstract ZenfolioResponse<Void> moveGroup(long groupId, long targetGroupId, int index) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<Void> movePhoto(long photoId, long sourceGroupId, long targetGroupId, int index) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<Void> reindexPhotoSet(long photoSetId, int index, int[] photoIds) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<Void> movePhotoSet(long photoSetId, long targetGroupId, int index) throws NotAuthenticatedException;

    /**
     * Reordering takes a ShiftOrder or GroupShiftOrder value rather than an explicit list of ids.
     */
    public abstract ZenfolioResponse<Void> reorderPhotoSet(long photoSetId, ShiftOrder shiftOrder) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<Void> reorderGroup(long groupId, GroupShiftOrder groupShiftOrder) throws NotAuthenticatedException;

    /**
     * Takes a plain password and declares no checked exception, so failure can surface only
     * through the response or an unchecked exception.
     */
    public abstract ZenfolioResponse<String> login(String loginName, String password);

    /**
     * Takes a password token alongside the MessageUpdater, as checkPrivilege does.
     */
    public abstract ZenfolioResponse<Message> addMessage(String passwordToken, MessageUpdater messageUpdater) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<Void> deleteMessage(String targetType, int targetId) throws NotAuthenticatedException;

    /**
     * Messages are addressed by a string target type; delete takes an int id, while load filters
     * by a since date and an unread flag.
     */
    public abstract ZenfolioResponse<Message[]> loadMessages(String targetType, DateTime sinceDate, boolean unreadOnly) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<OrderDetails> loadOrderDetails(String orderId) throws NotAuthenticatedException;

    /**
     * accept, ship and approve share one parameter list; cancelOrder has the same list minus the
     * sendConfirmation flag.
     */
    public abstract ZenfolioResponse<Void> acceptOrder(long orderNumber, String firstName, String lastName,
            String email, boolean includeShippingAddress, boolean includeBilling, boolean updateProfile,
            boolean sendConfirmation) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<Void> shipOrder(long orderNumber, String firstName, String lastName,
            String email, boolean includeShippingAddress, boolean includeBilling, boolean updateProfile,
            boolean sendConfirmation) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<Void> approveOrder(long orderNumber, String firstName, String lastName,
            String email, boolean includeShippingAddress, boolean includeBilling, boolean updateProfile,
            boolean sendConfirmation) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<Void> cancelOrder(long orderNumber, String firstName, String lastName,
            String email, boolean includeShippingAddress, boolean includeBilling, boolean updateProfile)
            throws NotAuthenticatedException;

    public abstract ZenfolioResponse<AuthChallenge> getChallenge(String email) throws NotAuthenticatedException;

    /**
     * Access realms load by id into an AccessDescriptor; the three access updates take an
     * AccessUpdater and answer with a Long.
     */
    public abstract ZenfolioResponse<AccessDescriptor> loadAccessRealm(long realmId) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<Long> updateGroupAccess(long groupId, AccessUpdater accessUpdater) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<Long> updatePhotoSetAccess(long photoSetId, AccessUpdater accessUpdater) throws NotAuthenticatedException;

    public abstract ZenfolioResponse<Long> updatePhotoAccess(long photoId, AccessUpdater accessUpdater) throws NotAuthenticatedException;
}
