/*
 * Fixes ZenfolioResponse's type argument to String in a named, non-generic class.
 */
package com.draroza.zenfolio.json;

public class ZenfolioResponseString extends ZenfolioResponse<String> {
}
