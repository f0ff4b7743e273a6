/*
 * Shows a GroupFragment for the folder given by the launching intent's user name and group id, and
 * serves as that fragment's data source by passing on the application's group provider, image
 * loader and config. The toolbar becomes the action bar, and its up arrow leads to onMenuHome.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.core.GroupProvider;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.fragment.GroupFragment;
import com.draroza.zenfolio.moments.app.fragment.GroupFragmentDataProvider;

/**
 * Shows one folder (group) and its sub-folders and galleries.
 */
public class GroupActivity extends BaseMomentsActivity implements GroupFragmentDataProvider {

    /**
     * Intent extra keys that callers must set when starting this screen.
     */
    public static final String GROUP_ID = "groupId";
    public static final String USERNAME = "username";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        setupToolbarAsActionBar(R.id.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the fragment manager restores the existing fragment, so replacing it
        // again would discard its state.
        if (savedInstanceState == null) {
            // A missing GROUP_ID extra yields group id 0.
            getSupportFragmentManager().beginTransaction().replace(R.id.container,
                    GroupFragment.newInstance(getIntent().getStringExtra(USERNAME), getIntent().getLongExtra(GROUP_ID, 0))).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow set up in onCreate arrives here as android.R.id.home.
        if (item.getItemId() == android.R.id.home) {
            onMenuHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public GroupProvider getGroupProvider(String username, long groupId) {
        return getMyApplication().getGroupProvider(username, groupId);
    }

    @Override
    public ImageLoader getImageLoader() {
        return getMyApplication().getImageLoader();
    }

    @Override
    public Config getConfig() {
        return getMyApplication().getConfig();
    }
}
