/*
 * Fixes ZenfolioResponse's type argument to Integer in a named, non-generic class.
 */
package com.draroza.zenfolio.json;

public class ZenfolioResponseInteger extends ZenfolioResponse<Integer> {
}
