/*
 * Declares a photo set provider that can also report whether its set is shared.
 */
package com.draroza.zenfolio.moments.app.core;

public interface FavoritesSetProvider extends PhotoSetProvider {

    boolean isShared();
}
