/*
 * Shows one photo set, named by the group id and username in the intent, with the set's title and
 * item count in the toolbar. It makes that user the current photographer and may stop after
 * checkUpdateTheme; otherwise it sets up the layout and builds a PhotoSetProvider once. The
 * provider, image loader, downloader and user info provider are served to the set's fragments
 * through PhotoSetFragmentDataProvider.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.core.Downloader;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.core.PhotoSetProvider;
import com.draroza.zenfolio.moments.app.core.UserInfoProvider;
import com.draroza.zenfolio.moments.app.fragment.PhotoSetFragmentDataProvider;
import com.draroza.zenfolio.utils.FormatUtils;

public class PhotoSetActivity extends ActionBarOverlayActivity implements PhotoSetFragmentDataProvider {

    public static final String GROUP_ID = "groupId";
    private ActionBar mActionBar;
    private PhotoSetProvider mDataProvider;

    public static final String USERNAME = "username";

    private Long mGroupId;
    private String mUsername;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives 0, which is rejected just below.
        mGroupId = getIntent().getLongExtra(GROUP_ID, 0);
        mUsername = getIntent().getStringExtra(USERNAME);

        // A group id of zero or less, or no username, finishes the activity before any layout or
        // provider is set up.
        if (mGroupId <= 0 || mUsername == null) {
            finish();
            return;
        }

        // Saved before the theme check, so Config names this photographer whichever way that check
        // goes.
        getMyApplication().getConfig().setCurrentPhotographerName(mUsername);

        // When checkUpdateTheme returns true, onCreate ends here with no layout, action bar or
        // provider set.
        if (mUsername != null && checkUpdateTheme(mUsername))
            return;

        setContentView(R.layout.activity_photoset);
        setupToolbarAsActionBar(R.id.toolbar);
        setImmersiveMode(true);

        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);

        // Built once here; getPhotoSetProvider returns this same instance, so title, count and
        // fragments all use one provider.
        mDataProvider = getMyApplication().getPhotoSetProvider(mUsername, mGroupId);

        setActionBarTitle(mDataProvider.getTitle());
        // The subtitle is the provider's item count formatted by FormatUtils.formatItems.
        setActionBarSubtitle(FormatUtils.formatItems(mDataProvider.getCount()));

        checkGroupExpirationShowMessage(mDataProvider.getZenfolioObject());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_photoset, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and is handled by
        // onMenuHome.
        if (item.getItemId() == android.R.id.home) {
            onMenuHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public PhotoSetProvider getPhotoSetProvider() {
        // Null when onCreate returned early.
        return mDataProvider;
    }

    @Override
    public ImageLoader getImageLoader() {
        return getMyApplication().getImageLoader();
    }

    @Override
    public Downloader getDownloader() {
        return getMyApplication().getDownloader();
    }

    @Override
    public UserInfoProvider getUserInfoProvider() {
        return getMyApplication().getUserInfoProvider();
    }
}
