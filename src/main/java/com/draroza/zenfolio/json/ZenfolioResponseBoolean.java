/*
 * Fixes ZenfolioResponse's type argument to Boolean in a named, non-generic class.
 */
package com.draroza.zenfolio.json;

public class ZenfolioResponseBoolean extends ZenfolioResponse<Boolean> {
}
