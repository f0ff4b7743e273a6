/*
 * Fixes ZenfolioResponse's type argument to Group in a named, non-generic class.
 */
package com.draroza.zenfolio.json;

import com.draroza.zenfolio.model.dto.Group;

public class ZenfolioResponseGroup extends ZenfolioResponse<Group> {
}
