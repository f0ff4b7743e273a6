/*
 * A FrameLayout that holds a checked flag and exposes it to drawables as state_checked, so
 * selector backgrounds can react to it. It also reports every setChecked call to one optional
 * listener. toggle goes through setChecked, so it triggers the same redraw and callback.
 */
package com.draroza.zenfolio.moments.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class CheckableFrameLayout extends FrameLayout implements Checkable {

    private static final int[] CheckedStateSet = {
            android.R.attr.state_checked
    };
    private boolean mChecked;
    private OnCheckedChangeListener mCheckedChangeListener;

    public CheckableFrameLayout(Context context) {
        super(context);
    }

    public CheckableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mCheckedChangeListener = listener;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        // Asking for a drawable-state refresh makes the framework call onCreateDrawableState
        // again, which is how the new flag reaches the drawables.
        refreshDrawableState();

        // The listener fires on every call, even when the value is unchanged, so calling
        // setChecked(true) twice gives two callbacks.
        if (mCheckedChangeListener != null) {
            mCheckedChangeListener.onCheckedChanged(this, mChecked);
        }
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asking for one extra slot leaves room in the array, and mergeDrawableStates writes
        // state_checked into that spare space.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CheckedStateSet);
        }
        return drawableState;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableFrameLayout view, boolean checked);
    }
}
