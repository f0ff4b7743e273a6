/*
 * Runs the main screen: a navigation drawer whose three sections (Home, Downloads, Favorites) are
 * swapped into R.id.container, plus the toolbar's search, about and settings items. Its fragments
 * get their providers through the DataProvider interfaces it implements, which it answers by
 * forwarding to the application object. Home shows the user list when the group has users, and
 * otherwise shows moments for mUsername. Picking a user stores that name in mUsername and in
 * Config, which the moments screen and the favorites getters then read. mCurrentDrawerPosition
 * records the open section, so a new intent or a sign-in can rebuild it.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.core.AuthProvider;
import com.draroza.zenfolio.moments.app.core.Constants;
import com.draroza.zenfolio.moments.app.core.DialogHelper;
import com.draroza.zenfolio.moments.app.core.Downloader;
import com.draroza.zenfolio.moments.app.core.FavoritesProvider;
import com.draroza.zenfolio.moments.app.core.FavoritesSetProvider;
import com.draroza.zenfolio.moments.app.core.GroupModel;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.core.MomentsProvider;
import com.draroza.zenfolio.moments.app.core.UserInfoProvider;
import com.draroza.zenfolio.moments.app.fragment.DownloadFragment;
import com.draroza.zenfolio.moments.app.fragment.FavoritesSetFragment;
import com.draroza.zenfolio.moments.app.fragment.MomentsFragment;
import com.draroza.zenfolio.moments.app.fragment.MomentsFragmentDataProvider;
import com.draroza.zenfolio.moments.app.fragment.NavigationDrawerFragment;
import com.draroza.zenfolio.moments.app.fragment.UserInfoViewFragment2;
import com.draroza.zenfolio.moments.app.fragment.UserSelectionFragment;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.Date;

public class MainActivity extends BaseMomentsActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        MomentsFragmentDataProvider, DownloadFragment.DownloadFragmentDataProvider, UserInfoViewFragment2.UserInfoViewFragment2DataProvider,
        UserSelectionFragment.UserSelectionFragmentDataProvider, FavoritesSetFragment.FavoritesSetFragmentDataProvider,
        NavigationDrawerFragment.NavigationDrawerFragmentDataProvider, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Intent extra naming the photographer whose moments are shown; read in onCreate and again in
     * onNewIntent.
     */
    public final static String USERNAME = "username";
    /** Drawer position to show: 0 Home, 1 Downloads, 2 Favorites. */
    public final static String SECTION = "section";
    private CharSequence mTitle;
    /**
     * Last position passed to onNavigationDrawerItemSelected; starts at 0, so a new intent without
     * SECTION rebuilds Home if no section has been chosen yet.
     */
    private int mCurrentDrawerPosition;
    private DrawerLayout mDrawerLayout;
    private NavigationDrawerFragment navigationDrawerFragment;
    /**
     * True until Home has been built once; only that first build may open the stored photographer
     * on its own, so later visits to Home stay on the user list.
     */
    private boolean mFirstTime = true;
    /**
     * Photographer handed to MomentsFragment; null when the intent had no USERNAME extra.
     */
    private String mUsername;
    private TextView mTextViewAppInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setImmersiveMode(true);
        Toolbar toolbar = setupToolbarAsActionBar(R.id.toolbar);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle ties the toolbar's navigation icon to the drawer, and syncState sets the icon
        // to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        navigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        mTitle = getTitle();

        checkAuthentication();

        // Only on a fresh start, so the rating check does not run again when the activity is
        // recreated from saved state.
        if (savedInstanceState == null) {
            askForRatingWhenDue();
        }

        // The USERNAME extra may be absent, leaving mUsername null until a user is picked or a new
        // intent arrives.
        mUsername = getIntent() != null ? getIntent().getStringExtra(USERNAME) : null;

        mTextViewAppInfo = (TextView)findViewById(R.id.textViewAppInfo);

        // Fills the info line as "ver.: <versionName>; code: <versionCode>; build date: <date>;
        // type: release", where the date comes from the package's lastUpdateTime and type is
        // always "release".
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            int code = pInfo.versionCode;
            String type = "release";
            mTextViewAppInfo.setText("ver.: " + version + "; code: " + code + "; build date: " +
                    FormatUtils.formatDateExact(new Date(pInfo.lastUpdateTime)) + "; type: " + type);
        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    /**
     * Asks for a rating once the app has been in use for a week, and again two weeks after each
     * "later", until the user rates it or declines.
     */
    private void askForRatingWhenDue() {
        final Config config = getMyApplication().getConfig();
        final long now = new Date().getTime();
        // Example: first launch 10 days ago and last check 20 days ago passes both time tests, so
        // the dialog is shown; a check 3 days ago is under two weeks, so it returns.
        if (config.isApplicationRated()
                || now - config.getApplicationFirstLaunchDate().getTime() < Constants.WEEK_IN_MILISECONDS
                || now - config.getApplicationRatingLastCheckDate().getTime() < Constants.TWO_WEEKS_IN_MILISECONDS) {
            return;
        }
        // The check date is saved before the dialog opens, so dismissing it or choosing the
        // neutral answer waits another two weeks.
        config.setApplicationRatingLastCheckDate(new Date(now));
        DialogHelper.showAskForRecommendationsDialog(this, getTypefaceSpan(), new DialogHelper.OnDialogClickListener() {
            @Override
            public void onYesClicked() {
                // Marked rated before the store opens, so even when no app can handle the market
                // URI the user is not asked again.
                config.setApplicationRated(true);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    Log.e(MainActivity.class.getName(), e.getMessage());
                }
            }

            @Override
            public void onNeutralClicked() {
            }

            @Override
            public void onNoClicked() {
                config.setApplicationRated(true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // shut.
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The new intent's username replaces the old one, even with null. Then the section the
        // intent names (else the current one) is rebuilt so it uses the new name.
        mUsername = intent.getStringExtra(USERNAME);

        onNavigationDrawerItemSelected(intent.getIntExtra(SECTION, mCurrentDrawerPosition));
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Runs for drawer taps, menu item taps and new intents alike, so the drawer is closed and
        // the position stored whatever started it.
        mDrawerLayout.closeDrawers();

        mCurrentDrawerPosition = position;

        // Pops one entry for each one on the stack, such as a moments screen pushed over the user
        // list, before the new section is built.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        while (count-- > 0) {
            getSupportFragmentManager().popBackStack();
        }
        switch (position) {
            case 0:
                // With users in the group Home becomes the user list; on the first build the
                // stored photographer, if still in the group, is opened at once on top of it.
                if (getMyApplication().getGroupModel().getUsersCount() > 0) {
                    showUserSelectionFragment();
                    String defaultPhotographer = getMyApplication().getConfig().getCurrentPhotographerName();
                    if (mFirstTime && defaultPhotographer != null &&
                            getMyApplication().getGroupModel().hasUser(defaultPhotographer)) {
                        onUserSelectionFragmentClicked(defaultPhotographer);
                    }
                } else {
                    // No users to choose from, so moments for mUsername become Home's root screen.
                    showMomentsFragment(false);
                }
                mFirstTime = false;
                break;
            case 1:
                showDownloadFragment();
                break;
            case 2:
                showFavoritesSetFragment();
                break;
            // Any other position only closes the drawer, stores the position and clears the back
            // stack.
            default:
                break;
        }
    }

    /**
     * After a client signs in, the Favorites section is rebuilt so that it loads the client's set.
     */
    @Override
    protected void onUpdateView() {
        super.onUpdateView();
        if (mCurrentDrawerPosition == 2) {
            showFavoritesSetFragment();
        }
    }

    private void showFavoritesSetFragment() {
        // Favorites, Downloads and the user list are built the same way: the whole back stack is
        // popped inclusively, then the container is replaced, so each is a root screen and Back
        // leaves the activity.
        Fragment fragment = FavoritesSetFragment.newInstance();

        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    private void showDownloadFragment() {
        Fragment fragment = DownloadFragment.newInstance();

        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    /**
     * Added to the back stack when asked, so Back returns to the screen it replaced, such as the
     * user list. As Home's root screen it is not added, so Back leaves.
     */
    private void showMomentsFragment(boolean addToBackStack) {
        // Reads mUsername at call time, so it must be set before this is called.
        MomentsFragment fragment = MomentsFragment.newInstance(mUsername);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (addToBackStack)
            transaction.addToBackStack("moments");
        transaction.commit();
    }

    private void showUserSelectionFragment() {
        Fragment fragment = UserSelectionFragment.newInstance();

        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    /**
     * Puts the action bar into standard navigation with its title shown; called whenever the
     * options menu is built.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);

        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem menuItemSearch = menu.findItem(R.id.menu_search);

        final MenuItem menuItemAbout = menu.findItem(R.id.menu_about);

        // Search and about are hidden, but the search view below is still wired to its listeners.
        menuItemSearch.setVisible(false);
        menuItemAbout.setVisible(false);

        final SearchView searchViewAction = (SearchView) MenuItemCompat.getActionView(menuItemSearch);

        // Suggestions and search settings come from the searchable configuration declared for this
        // activity.
        searchViewAction.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchViewAction.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                MenuItemCompat.collapseActionView(menuItemSearch);
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                MenuItemCompat.collapseActionView(menuItemSearch);
                return false;
            }
        });

        searchViewAction.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String s) {
                // The query opens the search activity, then the box is emptied without submitting
                // again and collapsed; returning true stops the SearchView's own search intent.
                showSearchActivity(s);
                searchViewAction.setQuery("", false);
                MenuItemCompat.collapseActionView(menuItemSearch);
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String s) {
                // False keeps the SearchView's default handling of typed text, such as
                // suggestions.
                return false;
            }
        });

        restoreActionBar();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_search) {
            onMenuSearch();
            return true;
        } else if (id == R.id.menu_about) {
            onMenuAbout();
            return true;
        } else if (id == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        // Ids not handled above go to the base class.
        return super.onOptionsItemSelected(item);
    }

    private void onMenuAbout() {
        super.showAboutActivity();
    }

    private void onMenuSearch() {
    }

    @Override
    public MomentsProvider getMomentsProvider(String filter) {
        // This and the getters below forward to the application object, so all of this activity's
        // fragments share its providers.
        return getMyApplication().getMomentsProvider(filter);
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
    public Config getConfig() {
        return getMyApplication().getConfig();
    }

    @Override
    public UserInfoProvider getUserInfoProvider() {
        return getMyApplication().getUserInfoProvider();
    }

    @Override
    public GroupModel getGroupModel() {
        return getMyApplication().getGroupModel();
    }

    @Override
    protected void onZenfolioAuthenticationCompleted() {
    }

    @Override
    public void onUserSelectionFragmentClicked(String username) {
        // mUsername must be set before showMomentsFragment; the Config copy feeds
        // getPhotographerLogin and getClientEmail and is the default photographer for the first
        // Home build.
        mUsername = username;
        getMyApplication().getConfig().setCurrentPhotographerName(username);
        // When checkUpdateTheme returns true, the moments screen is not shown and
        // setAuthentication is not called here.
        if (!checkUpdateTheme(username)) {
            // Pushed onto the back stack so Back returns to the user list.
            showMomentsFragment(true);

            setAuthentication(username);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Maps the drawer menu ids to positions 0, 1 and 2; any other id returns false so the item
        // is not treated as handled.
        int id = menuItem.getItemId();

        switch (id) {
            case R.id.menu_home:
                onNavigationDrawerItemSelected(0);

                return true;
            case R.id.menu_downloads:
                onNavigationDrawerItemSelected(1);

                return true;
            case R.id.menu_favorites:
                onNavigationDrawerItemSelected(2);

                return true;
            default:
                return false;
        }
    }

    @Override
    public FavoritesSetProvider getFavoriteSetProvider() {
        // The favorites set is keyed by both the current photographer and the client's account for
        // that photographer.
        return getMyApplication().getFavoriteSetProvider(getPhotographerLogin(), getClientEmail());
    }

    @Override
    public FavoritesProvider getFavoriteProvider() {
        return getMyApplication().getFavoriteProvider();
    }

    @Override
    public String getPhotographerLogin() {
        return getConfig().getCurrentPhotographerName();
    }

    @Override
    public String getClientEmail() {
        // The client email is the Zenfolio username stored in Config for the current photographer.
        return getConfig().getZenfolioUsername(getConfig().getCurrentPhotographerName());
    }

    @Override
    public AuthProvider getAuthProvider() {
        return getMyApplication().getAuthProvider();
    }

    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        // Hide the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            final int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
}
