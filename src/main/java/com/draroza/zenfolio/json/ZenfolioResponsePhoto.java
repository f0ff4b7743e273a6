/*
 * Fixes ZenfolioResponse's type argument to Photo in a named, non-generic class.
 */
package com.draroza.zenfolio.json;

import com.draroza.zenfolio.model.dto.Photo;

public class ZenfolioResponsePhoto extends ZenfolioResponse<Photo> {
}
