/*
 * Fixes ZenfolioResponse's type argument to PhotoResult in a named, non-generic class.
 */
package com.draroza.zenfolio.json;

import com.draroza.zenfolio.model.dto.PhotoResult;

public class ZenfolioResponsePhotoResult extends ZenfolioResponse<PhotoResult>{
}
