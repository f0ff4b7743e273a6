/*
 * Fixes ZenfolioResponse's type argument to AuthChallenge in a named, non-generic class.
 */
package com.draroza.zenfolio.json;

import com.draroza.zenfolio.model.dto.AuthChallenge;

public class ZenfolioResponseAuthChallenge extends ZenfolioResponse<AuthChallenge> {
}
