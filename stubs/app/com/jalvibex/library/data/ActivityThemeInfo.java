/*
 * Stand-in for the unavailable third-party bug-report SDK (com.jalvibex.library.*); this is not
 * the SDK itself. Written from its callers (BugReport.java and ScreenCapture.java) and holds only
 * the members they use.
 */
package com.jalvibex.library.data;

/**
 * Window flags read from an activity or dialog theme.
 */
public class ActivityThemeInfo
{
    public boolean IsWindowTranslucent;
    public boolean IsWindowFloating;
}
