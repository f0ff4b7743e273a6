/*
 * Fixes ZenfolioResponse's type argument to SignIn in a named, non-generic class.
 */
package com.draroza.zenfolio.json;

import com.draroza.zenfolio.model.dto.SignIn;

public class ZenfolioResponseSignInResult extends ZenfolioResponse<SignIn> {
}
