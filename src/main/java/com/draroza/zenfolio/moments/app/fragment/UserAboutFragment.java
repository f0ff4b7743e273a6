/*
 * Shows one user's logo, name and bio. The username comes from the fragment arguments. Once the
 * activity exists, a host that implements UserAboutFragmentDataProvider supplies an image loader
 * and a user info provider; the fragment registers as a listener and requests that user's info.
 * Progress and success callbacks whose login name matches store the user and render it with
 * show(). The listener is registered again in onResume and removed in onPause.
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

public class UserAboutFragment extends BaseMomentsFragment implements UserInfoProvider.OnUserInfoProviderListener {
	/**
	 * The static Bundle key to the user name.
	 */
	private static final String USER = "user";

	private ViewGroup mViewContent;

	/**
	 * The image viewer.
	 */
    private ImageView mImageViewLogo;

    /**
     * Used to display the user name.
     */
	private TextView mTextViewUsername;

	/**
	 * Used for the user bio.
	 */
	private TextView mTextViewBio;

	/**
	 * The user name field
	 */
	private String mUsername;

	/**
	 * The data provider for Image Thumnbails
	 */
	private ImageLoader mImageLoader;

	/**
	 * The instance of the UserInfoProvider
	 */
	private UserInfoProvider mUserInfoProvider;
	
	/**
	 * The last user received whose login name matched mUsername; show() reads it, so show() runs
	 * only from the callbacks that set it.
	 */
	private User mUser;

	/**
     * The interface that all activities who implement this fragment must implement.
     */
    public interface UserAboutFragmentDataProvider {
    	/**
    	 * Get the ImageLoader.
    	 *
    	 * @return the ImageLoader
    	 */
    	public ImageLoader getImageLoader();

    	/**
    	 * Get the UserInfoProvider.
    	 *
    	 * @return the UserInfoProvider
    	 */
    	public UserInfoProvider getUserInfoProvider();
    }

    /**
     * Creates the fragment with the username stored in its arguments, so the value is kept when
     * the fragment is recreated.
     */
    public static UserAboutFragment newInstance(String username) {
    	UserAboutFragment fragment = new UserAboutFragment();
        Bundle bundle = new Bundle();
        bundle.putString(USER, username);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_about, container, false);

        mImageViewLogo = (ImageView) rootView.findViewById(R.id.imageViewLogo);
        mTextViewUsername = (TextView) rootView.findViewById(R.id.textViewUsername);
        mTextViewBio = (TextView) rootView.findViewById(R.id.textViewBio);
        Bundle bundle = getArguments();
        if (bundle != null) {
        	// Read here, before onActivityCreated uses it for the request and the callbacks
        	// compare against it.
        	mUsername = bundle.getString(USER);
        }

        return rootView;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		FragmentActivity activity = getActivity();
        if (activity instanceof UserAboutFragmentDataProvider) {
        	UserAboutFragmentDataProvider dataProvider = (UserAboutFragmentDataProvider) activity;

        	mImageLoader = dataProvider.getImageLoader();
        	mUserInfoProvider = dataProvider.getUserInfoProvider();

        	// Registration comes before the request, so a reply delivered during getUserInfo still
        	// reaches this fragment.
        	mUserInfoProvider.registerOnUpdateListener(this);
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

		mUserInfoProvider.registerOnUpdateListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Callbacks are received only between onResume and onPause.
		mUserInfoProvider.unregisterOnUpdateListener(this);
	}

	/**
	 * Show user info
	 */
	private void show() {
		ThumbnailType thumbnailType = ThumbnailType.USER_LARGE_THUMBNAIL;

		File file = mUser.getMobileLogoPhoto();
		
		if (file != null) {
			// The default USER_LARGE_THUMBNAIL is never used, because a null file skips the
			// download below.
			thumbnailType = ThumbnailType.LOGO_COMPACT;
		}

		boolean download = false;
		// set logo photo
    	if (file != null) {
        	String fileDownloadUri = ImageHelper.getFileUri(file, thumbnailType);
        	mImageViewLogo.setVisibility(View.VISIBLE);
        	mImageLoader.loadImage(Uri.parse(fileDownloadUri), mImageViewLogo, download);
    	}
    	else {
    		// INVISIBLE rather than GONE keeps the logo's space in the layout.
    		mImageViewLogo.setVisibility(View.INVISIBLE);
    	} // end else

    	if (mUser.getDisplayName() != null) {
    		// The display name is shown in lower case and falls back to the lower-cased login
    		// name.
    		mTextViewUsername.setText(mUser.getDisplayName().toLowerCase());
    	}
    	else {
    		mTextViewUsername.setText(mUser.getLoginName().toLowerCase());
    	} // end else

    	if (mUser.getBio() != null) {
    		// The bio is rendered as HTML; when it is null, the text view keeps its previous
    		// content.
    		mTextViewBio.setText(Html.fromHtml(mUser.getBio()));
    	}
	}

	public String getUsername() {
        // Reads the arguments directly rather than mUsername, so it works before onCreateView has
        // run.
        return getArguments().getString(USER);
    }

	@Override
	public void onUserInfoProviderStarted(String loginName) {
	}

	@Override
	public void onUserInfoProviderSuccess(UserWithOptions user) {
		// The provider may report other users, so only a case-insensitive match on the login name
		// updates this fragment.
		if (mUsername.equalsIgnoreCase(user.getLoginName())) {
			mUser = user;

			show();
		}
	}

	@Override
	public void onUserInfoProviderProgress(UserWithOptions user) {
		// Progress results render too, so partial data can appear first and be replaced on
		// success.
		if (mUsername.equalsIgnoreCase(user.getLoginName())) {
			mUser = user;

			show();
		}
	}

	@Override
	public void onUserInfoProviderError(String loginName) {
	}

	@Override
	public void onUpdateView() {
	}
}
