/*
 * Holds a refresh outcome: a non-null errorCode marks failure, otherwise favoritesSet and changed
 * are adopted and reported.
 */
package com.draroza.zenfolio.moments.app.core;

import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.model.dto.FavoritesSet;

class RefreshResult {
    FavoritesSet favoritesSet;
    boolean changed;
    ErrorCode errorCode;

    final FavoritesSetProviderSimpleImpl outer;

    RefreshResult(FavoritesSetProviderSimpleImpl outer) {
        this.outer = outer;
    }
}
