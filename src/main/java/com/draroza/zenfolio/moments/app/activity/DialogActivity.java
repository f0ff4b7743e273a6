package com.draroza.zenfolio.moments.app.activity;

import android.support.design.widget.Snackbar;

/**
 * Base of the screens shown as dialogs (sign-in, photo and photographer details).
 */
public class DialogActivity extends BaseActivity {

    /**
     * Shows a message in a snack bar anchored to the view with the given id.
     */
    public void showSnackBar(String text, int viewId) {
        Snackbar.make(findViewById(viewId), createCustomFontText(text), Snackbar.LENGTH_LONG).show();
    }
}
