/*
 * Fixes ZenfolioResponse's type argument to OrderDetails in a named, non-generic class.
 */
package com.draroza.zenfolio.json;

import com.draroza.zenfolio.model.dto.OrderDetails;

public class ZenfolioResponseOrderDetails extends ZenfolioResponse<OrderDetails> {
}
