/*
 * Fixes ZenfolioResponse's type argument to AccessDescriptor in a named, non-generic class.
 */
package com.draroza.zenfolio.json;

import com.draroza.zenfolio.model.dto.AccessDescriptor;

public class ZenfolioResponseAccessDescriptor extends ZenfolioResponse<AccessDescriptor> {
}
