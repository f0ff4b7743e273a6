/*
 * Shows one user's profile as a photo followed by a list of title and value rows. The username
 * comes from the arguments written by newInstance and is read in onCreateView. onActivityCreated
 * then takes the image loader and user info provider from the host activity and asks for that user
 * with the flag false, so the request always starts after the username is in place. The fragment
 * listens to the provider only between onResume and onPause. Each progress or success callback
 * whose login name matches the username stores the user and rebuilds the whole view in show().
 */
package com.draroza.zenfolio.moments.app.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.File;
import com.draroza.zenfolio.model.dto.User;
import com.draroza.zenfolio.model.dto.UserWithOptions;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.core.UserInfoProvider;
import com.draroza.zenfolio.utils.FormatUtils;

public class UserInfoViewFragment extends BaseMomentsFragment implements UserInfoProvider.OnUserInfoProviderListener {

    /**
     * Bundle key under which newInstance stores the username and onCreateView reads it back.
     */
    private static final String USER = "user";

    private UserInfoProvider mDataProvider;
    /**
     * Provider obtained from the host in onActivityCreated; it serves the user request and holds
     * this fragment as a listener between onResume and onPause.
     */
    private UserInfoProvider mUserInfoProvider;
    /**
     * Latest user from a matching progress or success callback; it stays null until the first one
     * arrives, and show reads every field from it.
     */
    private User mUser;
    /**
     * Login name to display; callbacks carrying any other login name are ignored.
     */
    private String mUsername;

    private ImageLoader mImageLoader;
    private ImageView mImageViewPhoto;
    /**
     * Container for the info rows, which show() clears and refills on each matching callback.
     */
    private ViewGroup mViewContent;

    /**
     * onActivityCreated checks the host activity for this interface to obtain the loader and
     * provider.
     */
    public interface UserInfoViewFragmentDataProvider {
        ImageLoader getImageLoader();
        UserInfoProvider getUserInfoProvider();
    }

    /**
     * Fragment arguments are kept by the framework when the fragment is re-created, so
     * onCreateView can restore the username from them.
     */
    public static UserInfoViewFragment newInstance(String user) {
        UserInfoViewFragment fragment = new UserInfoViewFragment();
        Bundle args = new Bundle();
        args.putString(USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The username set here is overwritten in onCreateView from the arguments, if any. The image
     * loader is replaced in onActivityCreated when the host implements the data provider interface.
     */
    public void initialize(String username, UserInfoProvider dataProvider, ImageLoader imageLoader) {
        this.mUsername = username;
        this.mDataProvider = dataProvider;
        this.mImageLoader = imageLoader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The container is passed only for layout parameters; attachToRoot is false because the
        // fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_user_info_view, container, false);

        mImageViewPhoto = (ImageView) view.findViewById(R.id.imageViewPhoto);
        mViewContent = (ViewGroup) view.findViewById(R.id.viewContent);

        // Arguments are present when newInstance made the fragment. Their username replaces any
        // username passed to initialize.
        if (getArguments() != null) {
            mUsername = getArguments().getString(USER);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        // Only a host that implements the interface supplies the loader and provider and starts
        // the request. Because this runs after onCreateView, mUsername already holds the argument
        // value when the request is made.
        if (activity instanceof UserInfoViewFragmentDataProvider) {

            UserInfoViewFragmentDataProvider dataProvider = (UserInfoViewFragmentDataProvider) activity;
            mImageLoader = dataProvider.getImageLoader();
            mUserInfoProvider = dataProvider.getUserInfoProvider();
            // load user info
            mUserInfoProvider.getUserInfo(mUsername, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means callbacks that arrive while the
        // fragment is paused do not reach it.
        mUserInfoProvider.registerOnUpdateListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mUserInfoProvider.unregisterOnUpdateListener(this);
    }

    @Override
    public void onUpdateView() {

    }

    /**
     * Rebuilds the photo and the rows from mUser. It needs the views found in onCreateView and a
     * non-null mUser, which both callbacks assign before calling it.
     */
    private void show() {

        File bioPhoto = mUser.getBioPhoto();
        // With no bio photo the image view is left as it was, so a photo loaded by an earlier call
        // stays visible.
        if (bioPhoto != null) {
            ThumbnailType thumbnailType = ThumbnailType.USER_LARGE_THUMBNAIL;
            String uri = ImageHelper.getFileUri(bioPhoto, thumbnailType);
            mImageLoader.loadImage(Uri.parse(uri), mImageViewPhoto, R.drawable.ic_contact_picture, false);
        }

        // The inflater is built from the container's context so the rows pick up the same theme as
        // the container.
        LayoutInflater inflater = LayoutInflater.from(mViewContent.getContext());
        // Called on progress and on success: the rows are built anew each time.
        mViewContent.removeAllViews();

        // Text rows are added only when the value is non-null and non-empty, and the order of
        // these blocks is the order the rows appear on screen.
        if (mUser.getFirstName() != null && !mUser.getFirstName().isEmpty()) {
            View viewUserItem = inflater.inflate(R.layout.user_info_item, mViewContent, false);
            setChildView(viewUserItem, "First Name", mUser.getFirstName());
            mViewContent.addView(viewUserItem);
        }

        if (mUser.getLastName() != null && !mUser.getLastName().isEmpty()) {
            View viewUserItem = inflater.inflate(R.layout.user_info_item, mViewContent, false);
            setChildView(viewUserItem, "Last Name", mUser.getLastName());
            mViewContent.addView(viewUserItem);
        }

        if (mUser.getLoginName() != null && !mUser.getLoginName().isEmpty()) {
            View viewUserItem = inflater.inflate(R.layout.user_info_item, mViewContent, false);
            setChildView(viewUserItem, "Login Name", mUser.getLoginName());
            mViewContent.addView(viewUserItem);
        }

        if (mUser.getPrimaryEmail() != null && !mUser.getPrimaryEmail().isEmpty()) {
            View viewUserItem = inflater.inflate(R.layout.user_info_item, mViewContent, false);
            setChildView(viewUserItem, "Email", mUser.getPrimaryEmail());
            mViewContent.addView(viewUserItem);
        }

        if (mUser.getBio() != null && !mUser.getBio().isEmpty()) {
            View viewUserItem = inflater.inflate(R.layout.user_info_item, mViewContent, false);
            // The bio is parsed as HTML so its markup is shown as styled text rather than raw
            // tags; this is why setChildView takes CharSequence.
            setChildView(viewUserItem, "Bio", Html.fromHtml(mUser.getBio()));
            mViewContent.addView(viewUserItem);
        }

        {
            // Count rows are always added, so a user with no collections still gets a row reading
            // "0".
            View viewUserItem = inflater.inflate(R.layout.user_info_item, mViewContent, false);
            setChildView(viewUserItem, "Collection Count", Integer.toString(mUser.getCollectionCount()));
            mViewContent.addView(viewUserItem);
        }

        {
            View viewUserItem = inflater.inflate(R.layout.user_info_item, mViewContent, false);
            setChildView(viewUserItem, "Photo Count", Integer.toString(mUser.getPhotoCount()));
            mViewContent.addView(viewUserItem);
        }

        {
            View viewUserItem = inflater.inflate(R.layout.user_info_item, mViewContent, false);
            setChildView(viewUserItem, "Gallery Count", Integer.toString(mUser.getGalleryCount()));
            mViewContent.addView(viewUserItem);
        }

        {
            View viewUserItem = inflater.inflate(R.layout.user_info_item, mViewContent, false);
            setChildView(viewUserItem, "Views", Integer.toString(mUser.getViews()));
            mViewContent.addView(viewUserItem);
        }

        {
            View viewUserItem = inflater.inflate(R.layout.user_info_item, mViewContent, false);
            setChildView(viewUserItem, "Photo Bytes", FormatUtils.formatFileSize(mViewContent.getContext(), mUser.getPhotoBytes()));
            mViewContent.addView(viewUserItem);
        }

        {
            View viewUserItem = inflater.inflate(R.layout.user_info_item, mViewContent, false);
            setChildView(viewUserItem, "Last Updated", FormatUtils.formatDate(mUser.getLastUpdated().getValue()));
            mViewContent.addView(viewUserItem);
        }

        // Date rows like this one depend only on the date object being non-null, and formatDate
        // receives its value.
        if (mUser.getExpiresOn() != null) {
            View viewUserItem = inflater.inflate(R.layout.user_info_item, mViewContent, false);
            setChildView(viewUserItem, "Expires On", FormatUtils.formatDate(mUser.getExpiresOn().getValue()));
            mViewContent.addView(viewUserItem);
        }

        if (mUser.getUserSince() != null) {
            View viewUserItem = inflater.inflate(R.layout.user_info_item, mViewContent, false);
            setChildView(viewUserItem, "User Since", FormatUtils.formatDate(mUser.getUserSince().getValue()));
            mViewContent.addView(viewUserItem);
        }

        // Only null is checked here, so an empty referral code still adds a row with a blank
        // value.
        if (mUser.getReferralCode() != null) {
            View viewUserItem = inflater.inflate(R.layout.user_info_item, mViewContent, false);
            setChildView(viewUserItem, "Referral code", mUser.getReferralCode());
            mViewContent.addView(viewUserItem);
        }

        {
            View viewUserItem = inflater.inflate(R.layout.user_info_item, mViewContent, false);
            // Float.toString always shows a fraction, so a balance of 10 is displayed as "10.0"
            // and 12.5 as "12.5".
            setChildView(viewUserItem, "Balance", Float.toString(mUser.getBalance()));
            mViewContent.addView(viewUserItem);
        }

        if (mUser.getDomainName() != null) {
            View viewUserItem = inflater.inflate(R.layout.user_info_item, mViewContent, false);
            setChildView(viewUserItem, "Domain Name", mUser.getDomainName());
            mViewContent.addView(viewUserItem);
        }

        if (mUser.getPersonalAddress() != null) {
            View viewUserItem = inflater.inflate(R.layout.user_info_item, mViewContent, false);
            setChildView(viewUserItem, "Personal Address", FormatUtils.formatAddress(mUser.getPersonalAddress()));
            mViewContent.addView(viewUserItem);
        }

        if (mUser.getPublicAddress() != null) {
            View viewUserItem = inflater.inflate(R.layout.user_info_item, mViewContent, false);
            setChildView(viewUserItem, "Public Address", FormatUtils.formatAddress(mUser.getPublicAddress()));
            mViewContent.addView(viewUserItem);
        }
    }

    /**
     * Fills a row inflated from user_info_item, putting the label in its title view and the value
     * in its description view.
     */
    private void setChildView(View view, CharSequence title, CharSequence text) {
        TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        TextView textViewDescription = (TextView) view.findViewById(R.id.textViewDescription);
        textViewTitle.setText(title);
        textViewDescription.setText(text);
    }

    @Override
    public void onUserInfoProviderSuccess(UserWithOptions userWithOptions) {
        // The comparison ignores case, so a result for "PHOTO_USER" is shown when the username is
        // "photo_user". Results for other users from the shared provider are ignored.
        if (mUsername.equalsIgnoreCase(userWithOptions.getLoginName())) {
            mUser = userWithOptions;
            show();
        }
    }

    @Override
    public void onUserInfoProviderError(String loginName) {

    }

    @Override
    public void onUserInfoProviderStarted(String username) {

    }

    @Override
    public void onUserInfoProviderProgress(UserWithOptions userWithOptions) {
        // Same handling as success, so partial data appears as soon as it is delivered and is
        // replaced by later callbacks.
        if (mUsername.equalsIgnoreCase(userWithOptions.getLoginName())) {
            mUser = userWithOptions;
            show();
        }
    }
}
