/*
 * Registers a recent-search suggestion provider. Its authority is the class's own canonical name,
 * and it stores past queries only.
 */
package com.draroza.zenfolio.moments.app.provider;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider  extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = SearchSuggestionProvider.class.getCanonicalName();
    /**
     * DATABASE_MODE_QUERIES keeps only the query text, so each suggestion has a single line.
     */
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
