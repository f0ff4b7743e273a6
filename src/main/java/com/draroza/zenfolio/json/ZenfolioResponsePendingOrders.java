/*
 * Fixes ZenfolioResponse's type argument to a List of PendingOrder in a named class.
 */
package com.draroza.zenfolio.json;

import com.draroza.zenfolio.model.dto.PendingOrder;

import java.util.List;

public class ZenfolioResponsePendingOrders extends ZenfolioResponse<List<PendingOrder>> {
}
