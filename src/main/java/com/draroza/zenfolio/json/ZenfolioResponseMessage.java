/*
 * Fixes ZenfolioResponse's type argument to Message in a named, non-generic class.
 */
package com.draroza.zenfolio.json;

import com.draroza.zenfolio.model.dto.Message;

public class ZenfolioResponseMessage extends ZenfolioResponse<Message> {
}
