package com.draroza.zenfolio.moments.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.draroza.zenfolio.moments.app.R;

public class CustomFontButton extends Button {

    public CustomFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFont(attrs);
    }

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont(attrs);
    }

    public CustomFontButton(Context context) {
        super(context);
        initFont(null);
    }

    /**
     * Reads the typeface asset path from the customFont attribute of the CustomFontTextView styleable. Buttons
     * built from code pass null and keep the default typeface.
     */
    private void initFont(AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
            String fontName = styledAttrs.getString(R.styleable.CustomFontTextView_customFont);
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontName));

            // The TypedArray must be recycled once it has been read.
            styledAttrs.recycle();
        }
    }

}
