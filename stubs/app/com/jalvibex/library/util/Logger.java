/*
 * Stand-in for the unavailable third-party bug-report SDK (com.jalvibex.library.*); this is not
 * the SDK itself. Written from its callers (BugReport.java and ScreenCapture.java) and holds only
 * the members they use.
 */
package com.jalvibex.library.util;

import android.util.Log;

public class Logger
{
    public static void error(String tag, String message, Throwable throwable)
    {
        Log.e(tag, message, throwable);
    }

    public static void warn(String tag, String message)
    {
        Log.w(tag, message);
    }
}
