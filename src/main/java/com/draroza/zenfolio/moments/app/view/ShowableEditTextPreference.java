/*
 * An EditTextPreference whose editor dialog can be opened from code. Its closing is reported to
 * one optional listener, but only after the base class has processed the result, so the listener
 * runs once the preference has handled the entered text.
 */
package com.draroza.zenfolio.moments.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class ShowableEditTextPreference extends EditTextPreference {
    private OnDialogClosedListener mListener;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShowableEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ShowableEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShowableEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowableEditTextPreference(Context context) {
        super(context);
    }

    /**
     * Opens the preference's editor dialog.
     */
    public void show() {
        // Passing a null Bundle opens the dialog without restoring any saved instance state.
        showDialog(null);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (mListener != null) {
            // This is called for both confirm and dismiss, and positiveResult tells the two apart.
            mListener.onDialogClosed(positiveResult);
        }
    }

    public void setOnDialogClosedListener(OnDialogClosedListener listener) {
        this.mListener = listener;
    }

    public interface OnDialogClosedListener {
        void onDialogClosed(boolean positiveResult);
    }
}
