/*
 * Stand-in for the Bugsee bug-report SDK (com.bugsee.library.*); this is not the SDK itself. The
 * served SDK's launch fails under the tests' runtime, so it cannot be used here. Written from its
 * callers (BugReport.java and ScreenCapture.java) and holds only the members they use.
 */
package com.bugsee.library.data;

public class FrameRate
{
    /**
     * 1000 / frameRate, or defaultMs when no positive frame rate is given.
     */
    public static long getFrameDurationMs(Integer frameRate, long defaultMs)
    {
        if (frameRate == null || frameRate <= 0)
        {
            return defaultMs;
        }

        return 1000L / frameRate;
    }
}
