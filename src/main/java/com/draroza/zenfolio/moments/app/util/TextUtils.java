/*
 * Wraps text in a single font span and forwards emptiness checks to Android's TextUtils.
 */
package com.draroza.zenfolio.moments.app.util;

import android.text.Spannable;
import android.text.SpannableString;

public class TextUtils {

    public static SpannableString createCustomFontText(TypefaceSpan font, CharSequence text) {
        if (text == null) {
            return null;
        }

        final SpannableString spannableString = new SpannableString(text);
        // The span covers the whole text, from 0 to its length.
        spannableString.setSpan(font, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static boolean isEmpty(String str) {
        // The name is fully qualified because this class has the same name; the result is true for
        // null or zero length.
        return android.text.TextUtils.isEmpty(str);
    }
}
