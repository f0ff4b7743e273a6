/*
 * Fixes ZenfolioResponse's type argument to a FavoritesSet array in a named class.
 */
package com.draroza.zenfolio.json;

import com.draroza.zenfolio.model.dto.FavoritesSet;

public class ZenfolioResponseFavoriteSets extends ZenfolioResponse<FavoritesSet[]> {
}
