/*
 * Stand-in for the unavailable third-party bug-report SDK (com.jalvibex.library.*); this is not
 * the SDK itself. Written from its callers (BugReport.java and ScreenCapture.java) and holds only
 * the members they use.
 */
package com.jalvibex.library;

import android.content.Context;
import android.content.res.Configuration;

public enum Orientation
{
    Portrait,
    Landscape;

    /** Landscape when the configuration says so, otherwise Portrait. */
    public static Orientation current(Context context)
    {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Landscape
                : Portrait;
    }
}
