/*
 * Fixes ZenfolioResponse's type argument to a PhotoSize array in a named class.
 */
package com.draroza.zenfolio.json;

import com.draroza.zenfolio.model.dto.PhotoSize;

public class ZenfolioResponsePhotoSizes extends ZenfolioResponse<PhotoSize[]>{
}
