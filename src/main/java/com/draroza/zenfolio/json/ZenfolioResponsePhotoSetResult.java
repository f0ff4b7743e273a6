/*
 * Fixes ZenfolioResponse's type argument to PhotoSetResult in a named, non-generic class.
 */
package com.draroza.zenfolio.json;

import com.draroza.zenfolio.model.dto.PhotoSetResult;

public class ZenfolioResponsePhotoSetResult extends ZenfolioResponse<PhotoSetResult>{
}
