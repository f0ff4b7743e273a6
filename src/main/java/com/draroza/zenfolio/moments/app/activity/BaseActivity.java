/*
 * Root activity of every screen. It sets up the app's font for texts and enforces a process-wide
 * passcode gate. On each resume it compares the config's lock setting with the application's
 * passcode-checked flag and, when needed, shows one PasscodeEnterDialog. A correct entry sets the
 * flag on the application, so every other screen skips the dialog until the process ends.
 * Cancelling finishes the whole task.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;

import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.ZenfolioMomentsApplication;
import com.draroza.zenfolio.moments.app.core.Constants;
import com.draroza.zenfolio.moments.app.dialog.PasscodeEnterDialog;
import com.draroza.zenfolio.moments.app.util.TextUtils;
import com.draroza.zenfolio.moments.app.util.TypefaceSpan;
import com.draroza.zenfolio.view.AnimationHelper;

/**
 * Root of every screen: the app's font for texts, and the passcode gate. While the passcode lock is
 * on and the passcode has not been entered since the process started, each screen first asks for it.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate, so createCustomFontText must not be called before super.onCreate has
     * run in a subclass.
     */
    protected TypefaceSpan mTypefaceSpan;

    /**
     * Non-null only while this screen's passcode dialog is open. onResume tests it to avoid
     * stacking a second dialog when the screen resumes again.
     */
    private PasscodeEnterDialog mPasscodeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTypefaceSpan = new TypefaceSpan(this, Constants.FONTS_AVENIR_LT_STD_LIGHT_OTF);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on create, so coming back from the background or from
        // another screen re-checks the gate.
        checkPasscode();
    }

    public ZenfolioMomentsApplication getMyApplication() {
        return (ZenfolioMomentsApplication) getApplication();
    }

    public TypefaceSpan getTypefaceSpan() {
        return mTypefaceSpan;
    }

    public SpannableString createCustomFontText(CharSequence text) {
        return TextUtils.createCustomFontText(mTypefaceSpan, text);
    }

    public SpannableString createCustomFontText(int resId) {
        return createCustomFontText(getString(resId));
    }

    private void checkPasscode() {
        final ZenfolioMomentsApplication application = getMyApplication();
        final Config config = application.getConfig();
        // The dialog is skipped when the lock is off, when the passcode was already entered in
        // this process, or when this screen already shows a dialog.
        if (!config.getIsPasscodeLock() || application.isPasscodeChecked() || mPasscodeDialog != null) {
            return;
        }
        mPasscodeDialog = new PasscodeEnterDialog(this, new PasscodeEnterDialog.OnPasscodeEnterDialogListener() {
            @Override
            public void onOkClicked(String passcode, Dialog dialog) {
                // Empty input is always rejected, even if the stored passcode is also empty.
                if (!TextUtils.isEmpty(passcode) && passcode.equals(config.getPasscode())) {
                    // The flag lives on the application, not on this activity, so one correct
                    // entry unlocks all screens.
                    application.setPasscodeChecked(true);
                    // Cleared before dismissing so that a later check can open a fresh dialog if
                    // the flag is ever reset.
                    mPasscodeDialog = null;
                    dialog.dismiss();
                } else {
                    // A wrong entry keeps the dialog open and shakes the password field so the
                    // user can try again.
                    AnimationHelper.shakeViews(BaseActivity.this, new View[] { dialog.findViewById(R.id.editTextPassword) });
                }
            }

            @Override
            public void onCancelClicked(Dialog dialog) {
                // Cleared for the same reason as on success; finishAffinity then closes every
                // activity of the task.
                mPasscodeDialog = null;
                dialog.dismiss();
                // Without the passcode the app is left.
                finishAffinity();
            }
        });
        mPasscodeDialog.show();
    }
}
