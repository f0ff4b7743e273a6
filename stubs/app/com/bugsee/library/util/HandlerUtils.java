/*
 * Stand-in for the Bugsee bug-report SDK (com.bugsee.library.*); this is not the SDK itself. The
 * served SDK's launch fails under the tests' runtime, so it cannot be used here. Written from its
 * callers (BugReport.java and ScreenCapture.java) and holds only the members they use.
 */
package com.bugsee.library.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts to a Handler on the main Looper.
 */
public class HandlerUtils
{
    private static Handler mainHandler;

    private static synchronized Handler mainHandler()
    {
        if (mainHandler == null)
        {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        return mainHandler;
    }

    public static void post(Runnable runnable)
    {
        mainHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMs)
    {
        mainHandler().postDelayed(runnable, delayMs);
    }
}
