/*
 * Indexed list of InfoItem rows describing a photo.
 */
package com.draroza.zenfolio.moments.app.core;

public interface PhotoInfoProvider {

    int getCount();

    InfoItem getItem(int position);
}
