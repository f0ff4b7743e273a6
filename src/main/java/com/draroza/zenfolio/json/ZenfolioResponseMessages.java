/*
 * Fixes ZenfolioResponse's type argument to a Message array in a named class.
 */
package com.draroza.zenfolio.json;

import com.draroza.zenfolio.model.dto.Message;

public class ZenfolioResponseMessages extends ZenfolioResponse<Message[]> {
}
