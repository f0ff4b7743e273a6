/*
 * Stand-in for the Bugsee bug-report SDK (com.bugsee.library.*); this is not the SDK itself. The
 * served SDK's launch fails under the tests' runtime, so it cannot be used here. Written from its
 * callers (BugReport.java and ScreenCapture.java) and holds only the members they use.
 */
package com.bugsee.library.util.gui;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.bugsee.library.data.ActivityThemeInfo;

/**
 * Reads android:windowIsTranslucent and android:windowIsFloating from a theme (false when unset).
 */
public class ThemeInfoReader
{
    // obtainStyledAttributes wants the ids in ascending order: windowIsFloating < windowIsTranslucent.
    private static final int[] ATTRS = {
            android.R.attr.windowIsFloating,
            android.R.attr.windowIsTranslucent
    };

    public static ActivityThemeInfo fromActivity(Activity activity)
    {
        return fromTheme(activity.getTheme());
    }

    public static ActivityThemeInfo fromTheme(Resources.Theme theme)
    {
        ActivityThemeInfo info = new ActivityThemeInfo();
        TypedArray values = theme.obtainStyledAttributes(ATTRS);

        try
        {
            info.IsWindowFloating = values.getBoolean(0, false);
            info.IsWindowTranslucent = values.getBoolean(1, false);
        }
        finally
        {
            values.recycle();
        }

        return info;
    }
}
