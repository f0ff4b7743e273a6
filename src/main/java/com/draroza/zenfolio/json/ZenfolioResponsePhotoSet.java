/*
 * Fixes ZenfolioResponse's type argument to PhotoSet in a named, non-generic class.
 */
package com.draroza.zenfolio.json;

import com.draroza.zenfolio.model.dto.PhotoSet;

public class ZenfolioResponsePhotoSet extends ZenfolioResponse<PhotoSet> {
}
