package com.squareup.picasso;

/**
 * Lives in Picasso's package to reach its memory cache, which Picasso 2.5.2 keeps package-private.
 */
public class PicassoTools {

    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
