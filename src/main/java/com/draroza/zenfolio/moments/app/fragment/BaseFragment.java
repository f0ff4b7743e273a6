package com.draroza.zenfolio.moments.app.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.widget.Toast;

import com.draroza.zenfolio.moments.app.activity.BaseActivity;

/**
 * Base for all fragments
 */
public class BaseFragment extends Fragment {

    /**
     * Throws ClassCastException if the host is not a BaseActivity. Returns null when the fragment
     * is detached, so the font shortcuts below need an attached fragment.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity)getActivity();
    }

    /**
     * The toast text uses the host activity's custom font, so this needs an attached BaseActivity
     * even though a context is passed in.
     */
    protected void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, createCustomFontText(getString(resId)), duration).show();
    }

    // shortcut for purpose of substitute original method with similar one from activity
    protected SpannableString createCustomFontText(CharSequence string) {
        return getBaseActivity().createCustomFontText(string);
    }

    // shortcut for purpose of substitute original method with similar one from activity
    protected SpannableString createCustomFontText(int resId) {
        return getBaseActivity().createCustomFontText(resId);
    }

}
