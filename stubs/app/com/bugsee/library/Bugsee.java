/*
 * Stand-in for the Bugsee bug-report SDK (com.bugsee.library.*); this is not the SDK itself. The
 * served SDK's launch fails under the tests' runtime, so it cannot be used here. Written from its
 * callers (BugReport.java and ScreenCapture.java) and holds only the members they use.
 */
package com.bugsee.library;

import android.app.Application;

import java.util.Map;

/**
 * Entry points used by the app. Nothing is sent anywhere: the values are only kept in
 * {@link BugseeCore}.
 */
public class Bugsee
{
    public static void launch(Application application, String appToken, Map<String, Object> config)
    {
        BugseeCore.getInstance().launch(application, appToken, config);
    }

    public static void setEmail(String email)
    {
        BugseeCore.getInstance().setEmail(email);
    }
}
