/*
 * Fixes ZenfolioResponse's type argument to Long in a named, non-generic class.
 */
package com.draroza.zenfolio.json;

public class ZenfolioResponseLong extends ZenfolioResponse<Long> {
}
