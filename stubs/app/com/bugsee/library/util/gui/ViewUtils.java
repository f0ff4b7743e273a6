/*
 * Stand-in for the Bugsee bug-report SDK (com.bugsee.library.*); this is not the SDK itself. The
 * served SDK's launch fails under the tests' runtime, so it cannot be used here. Written from its
 * callers (BugReport.java and ScreenCapture.java) and holds only the members they use.
 */
package com.bugsee.library.util.gui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class ViewUtils
{
    public static Context getContext(View view)
    {
        return view.getContext();
    }

    /** The visible display frame of the view's window. */
    public static Rect getDecorViewWinFrame(View view)
    {
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        return frame;
    }

    /**
     * View.isLaidOut() where it exists (API 19+); otherwise valueIfUnknown.
     */
    public static boolean isLaidOutSafe(View view, boolean valueIfUnknown)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            return view.isLaidOut();
        }

        return valueIfUnknown;
    }

    public static boolean isAttachedToWindowSafe(View view)
    {
        return view.getWindowToken() != null;
    }

    public static boolean canBeUsed(Activity activity)
    {
        return !activity.isFinishing();
    }

    /**
     * True when the view's background drawable is opaque; valueIfNoBackground when it has none.
     */
    public static boolean hasSolidBackground(View view, boolean valueIfNoBackground)
    {
        Drawable background = view.getBackground();

        if (background == null)
        {
            return valueIfNoBackground;
        }

        return background.getOpacity() == PixelFormat.OPAQUE;
    }
}
