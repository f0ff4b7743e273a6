/*
 * Stand-in for the unavailable third-party bug-report SDK (com.jalvibex.library.*); this is not
 * the SDK itself. Written from its callers (BugReport.java and ScreenCapture.java) and holds only
 * the members they use.
 */
package com.jalvibex.library.util;

import android.graphics.Rect;

public class RectUtils
{
    /** Sets dst to the coordinates of src. */
    public static void copy(Rect src, Rect dst)
    {
        dst.set(src);
    }
}
