/*
 * Fixes ZenfolioResponse's type argument to a boxed Long array in a named class.
 */
package com.draroza.zenfolio.json;

public class ZenfolioResponseLongArray extends ZenfolioResponse<Long[]> {
}
