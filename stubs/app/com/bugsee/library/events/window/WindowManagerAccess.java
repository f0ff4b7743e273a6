/*
 * Stand-in for the Bugsee bug-report SDK (com.bugsee.library.*); this is not the SDK itself. The
 * served SDK's launch fails under the tests' runtime, so it cannot be used here. Written from its
 * callers (BugReport.java and ScreenCapture.java) and holds only the members they use.
 */
package com.bugsee.library.events.window;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * Reflection on the window manager's hidden fields: WindowManagerImpl.mGlobal and
 * WindowManagerGlobal.mViews.
 */
public class WindowManagerAccess
{
    /** The accessible WindowManagerImpl.mGlobal field. */
    public static Field getGlobalField() throws ClassNotFoundException, NoSuchFieldException
    {
        Field field = Class.forName("android.view.WindowManagerImpl").getDeclaredField("mGlobal");
        field.setAccessible(true);
        return field;
    }

    /**
     * The root views in WindowManagerGlobal.mViews (a list, or an array on old versions), or null
     * when the field holds neither.
     */
    public static List<?> getViews(Object global) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException
    {
        Field field = Class.forName("android.view.WindowManagerGlobal").getDeclaredField("mViews");
        field.setAccessible(true);
        Object views = field.get(global);

        if (views instanceof List)
        {
            return (List<?>) views;
        }

        if (views instanceof Object[])
        {
            return Arrays.asList((Object[]) views);
        }

        return null;
    }
}
