/*
 * Fixes ZenfolioResponse's type argument to Void in a named, non-generic class.
 */
package com.draroza.zenfolio.json;

public class ZenfolioResponseVoid extends ZenfolioResponse<Void> {
}
