/*
 * Shows a compact header for one user, made of a logo and a display name, inside a pull-to-refresh
 * layout themed light or dark from its arguments. onCreateView picks the theme and username from
 * the arguments, and onActivityCreated takes the loader and provider from the host, registers for
 * callbacks and requests the user with false. Pulling down repeats the request with true. The
 * started callback turns the refresh spinner on, and success or error turns it off. Matching
 * progress and success results update the header, and a tap on the content passes the username to
 * the host.
 */
package com.draroza.zenfolio.moments.app.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.File;
import com.draroza.zenfolio.model.dto.UserWithOptions;
import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.core.Constants;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.core.UserInfoProvider;

public class UserInfoViewFragment2 extends BaseMomentsFragment implements UserInfoProvider.OnUserInfoProviderListener {

    private static final String USER = "user";
    /**
     * Bundle key holding the theme's enum name; onCreateView turns it back into a value with
     * valueOf.
     */
    private static final String THEME = "theme";

    /**
     * Set by initialize and replaced from the host in onActivityCreated when the host implements
     * the data provider interface.
     */
    private UserInfoProvider mUserInfoProvider;

    /**
     * Its spinner mirrors the provider: on after the started callback, off after success for this
     * user or after any error.
     */
    private SwipeRefreshLayout mSwipeRefreshView;

    private UserWithOptions mUser;
    private String mUsername;

    private ImageLoader mImageLoader;
    private ImageView mImageViewLogo;
    private TextView mTextViewUsername;
    private ViewGroup mViewContent;

    private View mFragmentView;

    /**
     * Besides supplying the loader and provider, the host receives the username when the content
     * area is tapped.
     */
    public interface UserInfoViewFragment2DataProvider {
        ImageLoader getImageLoader();
        UserInfoProvider getUserInfoProvider();
        void onUserSelectionFragmentClicked(String userName);
    }

    /**
     * The theme is stored by name, so DARK is saved as "DARK"; theme must be non-null because
     * name() is called on it.
     */
    public static UserInfoViewFragment2 newInstance(String user, Config.AppTheme theme) {
        UserInfoViewFragment2 fragment = new UserInfoViewFragment2();
        Bundle args = new Bundle();
        args.putString(USER, user);
        args.putString(THEME, theme.name());
        fragment.setArguments(args);
        return fragment;
    }

    public void initialize(String username, UserInfoProvider dataProvider, ImageLoader imageLoader) {
        this.mUsername = username;
        this.mUserInfoProvider = dataProvider;
        this.mImageLoader = imageLoader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Config.AppTheme theme = null;

        Bundle args = getArguments();

        // Without arguments, theme stays null, the default inflater is used and no background is
        // set, and the username stays the one given to initialize.
        if (args != null) {

            // A missing theme name falls back to LIGHT. A name that matches no constant makes
            // valueOf throw IllegalArgumentException.
            String themeName = args.getString(THEME);
            if (themeName != null) {
                theme = Config.AppTheme.valueOf(themeName);
            }
            else {
                theme = Config.AppTheme.LIGHT;
            }

            // Only DARK selects the dark style; every other theme uses the default app style.
            int styleId = theme == Config.AppTheme.DARK ? R.style.AppThemeDark : R.style.AppTheme;
            // Wrapping the activity in the chosen style makes views inflated through the cloned
            // inflater resolve their attributes from that style.
            ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), styleId);
            inflater = inflater.cloneInContext(contextWrapper); // With the new context.
        }

        View view = inflater.inflate(R.layout.fragment_user_info_view2, container, false);
        mFragmentView = view;

        // A background is set only when arguments were present: the dark material background for
        // DARK, and the floating light background otherwise.
        if (theme != null) {
            int backgroundColor;
            if (theme == Config.AppTheme.DARK) {
                backgroundColor = getResources().getColor(R.color.background_material_dark);
            }
            else {
                backgroundColor = getResources().getColor(R.color.background_floating_material_light);
            }
            view.setBackgroundColor(backgroundColor);
        }

        mImageViewLogo = (ImageView) view.findViewById(R.id.imageViewLogo);
        mTextViewUsername = (TextView) view.findViewById(R.id.textViewUsername);
        mViewContent = (ViewGroup) view.findViewById(R.id.viewContent);

        mSwipeRefreshView = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshView);

        // The argument username replaces any username given to initialize.
        if (args != null) {
            mUsername = args.getString(USER);
        }

        // A tap on the content area reports the current username to a host that implements the
        // interface; other hosts ignore the tap.
        mViewContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity instanceof UserInfoViewFragment2DataProvider) {

                    UserInfoViewFragment2DataProvider dataProvider = (UserInfoViewFragment2DataProvider) activity;

                    dataProvider.onUserSelectionFragmentClicked(mUsername);
                }
            }
        });

        // Pulling down asks the provider again with true, whereas onActivityCreated passes false.
        // The resulting callbacks then start and stop the spinner.
        mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // reload data
                mUserInfoProvider.getUserInfo(mUsername, true);
            }
        });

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
        if (activity instanceof UserInfoViewFragment2DataProvider) {

            UserInfoViewFragment2DataProvider dataProvider = (UserInfoViewFragment2DataProvider) activity;
            mImageLoader = dataProvider.getImageLoader();
            mUserInfoProvider = dataProvider.getUserInfoProvider();

            // Registering before the request lets callbacks caused by it reach this fragment even
            // though onResume has not run yet.
            mUserInfoProvider.registerOnUpdateListener(this);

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
     * Scans the site options for the first one named as the client app theme. A dark value gives
     * DARK, and a light or unknown value gives LIGHT. A null user, null options or no such option
     * also give LIGHT, and break stops at the first matching name.
     */
    private Config.AppTheme getUserTheme(UserWithOptions user) {

        Config.AppTheme result = Config.AppTheme.LIGHT;

        if (user != null && user.getSiteOptions() != null) {
            for (UserWithOptions.SiteOption option : user.getSiteOptions()) {

                if (Constants.SITE_OPTIONS_CLIENT_APP_THEME.equals(option.getName())) {
                    if (Constants.SITE_OPTIONS_DARK.equals(option.getValue())) {
                        result = Config.AppTheme.DARK;
                    }
                    else if (Constants.SITE_OPTIONS_LIGHT.equals(option.getValue())) {
                        result = Config.AppTheme.LIGHT;
                    }
                    break;
                }
            }
        }

        return result;
    }

    private void show() {

        // The type starts as the large user thumbnail but switches to LOGO_COMPACT whenever a logo
        // exists. The URI is built only in that case, so the logo is always requested at the
        // compact logo size.
        ThumbnailType thumbnailType = ThumbnailType.USER_LARGE_THUMBNAIL;

        File mobileLogo = mUser.getMobileLogoPhoto();

        if (mobileLogo != null) {
            thumbnailType = ThumbnailType.LOGO_COMPACT;
        }

        if (mobileLogo != null) {
            String uri = ImageHelper.getFileUri(mobileLogo, thumbnailType);
            mImageViewLogo.setVisibility(View.VISIBLE);
            mImageLoader.loadImage(Uri.parse(uri), mImageViewLogo, false);
        }
        else {
            // INVISIBLE rather than GONE keeps the logo's space in the layout, so the name does
            // not shift when no logo exists.
            mImageViewLogo.setVisibility(View.INVISIBLE);
        }

        // Only null falls back to the login name, so an empty display name shows as blank text.
        if (mUser.getDisplayName() != null) {
            mTextViewUsername.setText(mUser.getDisplayName());
        }
        else {
            mTextViewUsername.setText(mUser.getLoginName());
        }
    }

    @Override
    public void onUserInfoProviderSuccess(UserWithOptions userWithOptions) {
        if (mUsername.equalsIgnoreCase(userWithOptions.getLoginName())) {
            mUser = userWithOptions;
            show();

            // Only a result for this user stops the spinner here, whereas the error callback stops
            // it for any login name.
            mSwipeRefreshView.setRefreshing(false);
        }
    }

    @Override
    public void onUserInfoProviderError(String loginName) {
        mSwipeRefreshView.setRefreshing(false);
    }

    @Override
    public void onUserInfoProviderStarted(String username) {
        // Turns the spinner on for a request about any user, not only this fragment's user.
        mSwipeRefreshView.setRefreshing(true);
    }

    @Override
    public void onUserInfoProviderProgress(UserWithOptions userWithOptions) {
        // Progress updates the header but leaves the spinner running until success or error.
        if (mUsername.equalsIgnoreCase(userWithOptions.getLoginName())) {
            mUser = userWithOptions;
            show();
        }
    }

    /**
     * Reads the argument rather than mUsername, so it reports the user passed to newInstance even
     * if initialize set another.
     */
    public String getUsername() {
        return getArguments().getString(USER);
    }
}
