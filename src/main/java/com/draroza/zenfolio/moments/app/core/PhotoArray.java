/*
 * Read-only indexed list of photos that carries an id of its own.
 */
package com.draroza.zenfolio.moments.app.core;

import com.draroza.zenfolio.model.dto.Photo;

public interface PhotoArray {

    int getCount();

    Photo getItem(int position);

    long getId();
}
