/*
 * Declares indexed access to a list of info items: a count and the item at a position.
 */
package com.draroza.zenfolio.moments.app.core;

public interface GroupInfoProvider {

    int getCount();
    InfoItem getItem(int position);

}
