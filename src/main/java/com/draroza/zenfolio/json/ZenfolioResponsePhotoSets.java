/*
 * Fixes ZenfolioResponse's type argument to a PhotoSet array in a named class.
 */
package com.draroza.zenfolio.json;

import com.draroza.zenfolio.model.dto.PhotoSet;

public class ZenfolioResponsePhotoSets extends ZenfolioResponse<PhotoSet[]> {
}
