/*
 * Fixes ZenfolioResponse's type argument to a Category array in a named class.
 */
package com.draroza.zenfolio.json;

import com.draroza.zenfolio.model.dto.Category;

public class ZenfolioResponseCategories extends ZenfolioResponse<Category[]>  {

}
