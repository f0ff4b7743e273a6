/*
 * Stand-in for the unavailable third-party bug-report SDK (com.jalvibex.library.*); this is not
 * the SDK itself. Written from its callers (BugReport.java and ScreenCapture.java) and holds only
 * the members they use.
 */
package com.jalvibex.library.data;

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
