/*
 * Stand-in for the Bugsee bug-report SDK (com.bugsee.library.*); this is not the SDK itself. The
 * served SDK's launch fails under the tests' runtime, so it cannot be used here. Written from its
 * callers (BugReport.java and ScreenCapture.java) and holds only the members they use.
 */
package com.bugsee.library.capture;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewOverlay;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Hidden View and ViewOverlay members looked up by reflection and made accessible. Each getter
 * returns null when the member does not exist.
 */
class ViewReflection
{
    /** View.drawBackground(Canvas). */
    static Method getDrawBackgroundMethod()
    {
        return findMethod(View.class, "drawBackground", Canvas.class);
    }

    /** View.mPrivateFlags. */
    static Field getPrivateFlagsField()
    {
        try
        {
            Field field = View.class.getDeclaredField("mPrivateFlags");
            field.setAccessible(true);
            return field;
        }
        catch (NoSuchFieldException e)
        {
            return null;
        }
    }

    /** View.dispatchDraw(Canvas). */
    static Method getDispatchDrawMethod()
    {
        return findMethod(View.class, "dispatchDraw", Canvas.class);
    }

    /** ViewOverlay.isEmpty(). */
    static Method getOverlayIsEmptyMethod()
    {
        return findMethod(ViewOverlay.class, "isEmpty");
    }

    /** ViewOverlay.getOverlayView(). */
    static Method getOverlayViewMethod()
    {
        return findMethod(ViewOverlay.class, "getOverlayView");
    }

    private static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes)
    {
        try
        {
            Method method = type.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        }
        catch (NoSuchMethodException e)
        {
            return null;
        }
    }
}
