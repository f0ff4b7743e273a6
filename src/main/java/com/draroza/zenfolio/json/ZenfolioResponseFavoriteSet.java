/*
 * Fixes ZenfolioResponse's type argument to FavoritesSet in a named, non-generic class.
 */
package com.draroza.zenfolio.json;

import com.draroza.zenfolio.model.dto.FavoritesSet;

public class ZenfolioResponseFavoriteSet extends ZenfolioResponse<FavoritesSet> {
}
