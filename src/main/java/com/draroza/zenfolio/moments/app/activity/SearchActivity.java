/*
 * Shows search results. For an ACTION_SEARCH intent it gets the result group provider for the
 * query from the application, puts the provider's title and item count in the action bar, and
 * saves the query to recent search suggestions; any other action finishes the activity at once.
 * The list fragment gets that provider, the config and the image loader through the data provider
 * interface.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.draroza.zenfolio.model.dto.PhotoSetType;
import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.core.GroupProvider;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.fragment.PhotoSetListFragmentDataProvider;
import com.draroza.zenfolio.moments.app.provider.SearchSuggestionProvider;
import com.draroza.zenfolio.utils.FormatUtils;

public class SearchActivity extends BaseMomentsActivity implements PhotoSetListFragmentDataProvider {
    private GroupProvider mDataProvider;
    private ActionBar mActionBar;
    private String mSearchId;
    private PhotoSetType mPhotoSetType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setupToolbarAsActionBar(R.id.toolbar);

        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);

        // Any other action finishes the activity and leaves mDataProvider null.
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            final String query = getIntent().getStringExtra(SearchManager.QUERY);
            mDataProvider = getMyApplication().getSearchResultProvider(query);
            setActionBarTitle(mDataProvider.getTitle());
            // The subtitle is the provider's item count, formatted by FormatUtils.
            setActionBarSubtitle(FormatUtils.formatItems(mDataProvider.getCount()));
            SearchRecentSuggestions searchRecentSuggestions = new SearchRecentSuggestions(this, SearchSuggestionProvider.AUTHORITY,
                    SearchSuggestionProvider.MODE);
            // Saved with a null second display line, under the suggestion provider's authority and
            // mode.
            searchRecentSuggestions.saveRecentQuery(query, null);
        } else finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                onMenuHome();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public GroupProvider getGroupProvider(String photographerLoginName, Type type, String clientLoginName) {
        // The arguments are ignored: whatever login or type is asked for, the one search result
        // provider is returned.
        return mDataProvider;
    }


    @Override
    public Config getConfig() {
        return getMyApplication().getConfig();
    }


    @Override
    public ImageLoader getImageLoader() {
        return getMyApplication().getImageLoader();
    }
}
