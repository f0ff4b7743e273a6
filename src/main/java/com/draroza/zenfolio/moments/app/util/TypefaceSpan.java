package com.draroza.zenfolio.moments.app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

/**
 * Span that draws its text in a typeface loaded from the app's assets (e.g. "AvenirLTStd-Light.otf").
 */
public class TypefaceSpan extends MetricAffectingSpan {

    /** Loaded typefaces by asset name, so each font file is read once. */
    private static final LruCache<String, Typeface> sTypefaceCache = new LruCache<String, Typeface>(4);

    private final Typeface mTypeface;

    public TypefaceSpan(Context context, String assetFontName) {
        Typeface typeface = sTypefaceCache.get(assetFontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetFontName);
            sTypefaceCache.put(assetFontName, typeface);
        }
        mTypeface = typeface;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        paint.setTypeface(mTypeface);
    }
}
