/*
 * Fixes ZenfolioResponse's type argument to a Photo array in a named class.
 */
package com.draroza.zenfolio.json;

import com.draroza.zenfolio.model.dto.Photo;

public class ZenfolioResponsePhotos extends ZenfolioResponse<Photo[]> {
}
