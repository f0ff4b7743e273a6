/*
 * Base dialog that prepares a typeface span with the light font, which subclasses use to style
 * their titles.
 */
package com.draroza.zenfolio.moments.app.dialog;

import android.app.Dialog;
import android.content.Context;

import com.draroza.zenfolio.moments.app.core.Constants;
import com.draroza.zenfolio.moments.app.util.TypefaceSpan;

public class BaseDialog extends Dialog {
	protected TypefaceSpan mTypefaceSpan;

	public BaseDialog(Context context) {
		super(context);
		mTypefaceSpan = new TypefaceSpan(context, Constants.FONTS_AVENIR_LT_STD_LIGHT_OTF);
	}
}
