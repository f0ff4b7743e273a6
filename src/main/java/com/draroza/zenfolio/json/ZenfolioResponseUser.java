/*
 * Fixes ZenfolioResponse's type argument to UserWithOptions in a named, non-generic class.
 */
package com.draroza.zenfolio.json;

import com.draroza.zenfolio.model.dto.UserWithOptions;

public class ZenfolioResponseUser extends ZenfolioResponse<UserWithOptions> {
}
