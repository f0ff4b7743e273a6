/*
 * Stand-in for the Bugsee bug-report SDK (com.bugsee.library.*); this is not the SDK itself. The
 * served SDK's launch fails under the tests' runtime, so it cannot be used here. Written from its
 * callers (BugReport.java and ScreenCapture.java) and holds only the members they use.
 */
package com.bugsee.library.data;

/**
 * Window flags read from an activity or dialog theme.
 */
public class ActivityThemeInfo
{
    public boolean IsWindowTranslucent;
    public boolean IsWindowFloating;
}
