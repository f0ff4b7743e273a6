/*
 * Displays a user's content in tabs, driven by the username taken from the intent. A
 * UserContentAdapter builds the pages and the TabLayout mirrors the ViewPager. The activity
 * answers the fragments' data-provider calls by delegating to the application. While in the
 * foreground it listens to the user info provider and, when info for this user arrives, sets the
 * toolbar title to the display name.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.draroza.zenfolio.model.dto.UserWithOptions;
import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.adapter.UserContentAdapter;
import com.draroza.zenfolio.moments.app.core.GroupProvider;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.core.UserInfoProvider;
import com.draroza.zenfolio.moments.app.fragment.PhotoSetListFragmentDataProvider;
import com.draroza.zenfolio.moments.app.fragment.UserInfoViewFragment;

public class UserContentActivity extends BaseMomentsActivity implements PhotoSetListFragmentDataProvider
        , UserInfoViewFragment.UserInfoViewFragmentDataProvider
        , UserInfoProvider.OnUserInfoProviderListener
{
    public static final String USERNAME = "username";

    private TabLayout mTabLayout;
    private ViewPager mViewPagerContent;

    private ActionBar mActionBar;
    private ImageLoader mImageLoader;
    private UserInfoProvider mUserInfoProvider;
    private String mUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_content);

        setupToolbarAsActionBar(R.id.toolbar);

        mUsername = getIntent().getStringExtra(USERNAME);

        mActionBar = getSupportActionBar();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);

        mViewPagerContent = (ViewPager) findViewById(R.id.viewPagerContent);

        mImageLoader = getMyApplication().getImageLoader();

        UserContentAdapter adapter = new UserContentAdapter(this, getSupportFragmentManager(), mUsername);
        mViewPagerContent.setAdapter(adapter);

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        // Called after setAdapter so that the tabs are built from the adapter's pages and stay in
        // step with swipes.
        mTabLayout.setupWithViewPager(mViewPagerContent);

        //noinspection ConstantConditions
        mUserInfoProvider = getMyApplication().getUserInfoProvider();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Registered in onResume and removed in onPause, so title updates arrive only while the
        // screen is in the foreground.
        mUserInfoProvider.registerOnUpdateListener(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        mUserInfoProvider.unregisterOnUpdateListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow enabled in onCreate simply closes the activity.
            case android.R.id.home:
            {
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The display name argument is not used; the list provider comes from the application, keyed
     * by username and type.
     */
    @Override
    public GroupProvider getGroupProvider(String username, Type type, String userDisplayName)
    {
        return getMyApplication().getPhotoSetListProvider(username, type);
    }

    @Override
    public Config getConfig()
    {
        return getMyApplication().getConfig();
    }

    @Override
    public ImageLoader getImageLoader()
    {
        return getMyApplication().getImageLoader();
    }

    @Override
    public UserInfoProvider getUserInfoProvider()
    {
        return getMyApplication().getUserInfoProvider();
    }

    @Override
    public void onUserInfoProviderStarted(String username)
    {

    }

    @Override
    public void onUserInfoProviderSuccess(UserWithOptions userWithOptions)
    {
        // The provider may report other users, so results are matched by login name ignoring case.
        // For example, a username of Alice accepts a result for alice, while a result for bob
        // leaves the title unchanged.
        if (!mUsername.equalsIgnoreCase(userWithOptions.getLoginName()))
            //noinspection UnnecessaryReturnStatement
            return;

        setActionBarTitle(userWithOptions.getDisplayName());
    }

    @Override
    public void onUserInfoProviderProgress(UserWithOptions userWithOptions)
    {

    }

    @Override
    public void onUserInfoProviderError(String loginName)
    {

    }
}
