/*
 * Stand-in for the unavailable third-party bug-report SDK (com.jalvibex.library.*); this is not
 * the SDK itself. Written from its callers (BugReport.java and ScreenCapture.java) and holds only
 * the members they use.
 */
package com.jalvibex.library;

import android.app.Application;

import java.util.Map;

/**
 * Entry points used by the app. Nothing is sent anywhere: the values are only kept in
 * {@link JalvibexCore}.
 */
public class Jalvibex
{
    public static void launch(Application application, String appToken, Map<String, Object> config)
    {
        JalvibexCore.getInstance().launch(application, appToken, config);
    }

    public static void setEmail(String email)
    {
        JalvibexCore.getInstance().setEmail(email);
    }
}
