/*
 * Carries a cached favorites set and its change flag from refresh's background step to its
 * progress callback.
 */
package com.draroza.zenfolio.moments.app.core;

import com.draroza.zenfolio.model.dto.FavoritesSet;

class RefreshProgress {
    FavoritesSet favoritesSet;
    boolean changed;

    final FavoritesSetProviderSimpleImpl outer;

    RefreshProgress(FavoritesSetProviderSimpleImpl outer) {
        this.outer = outer;
    }

}
