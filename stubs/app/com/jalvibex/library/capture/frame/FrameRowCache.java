/*
 * Stand-in for the unavailable third-party bug-report SDK (com.jalvibex.library.*); this is not
 * the SDK itself. Written from its callers (BugReport.java and ScreenCapture.java) and holds only
 * the members they use.
 */
package com.jalvibex.library.capture.frame;

/**
 * Row layout of a captured frame buffer.
 */
public class FrameRowCache
{
    private final int rowBytes;
    private final int bytesPerPixel;

    public FrameRowCache(int rowBytes, int bytesPerPixel)
    {
        this.rowBytes = rowBytes;
        this.bytesPerPixel = bytesPerPixel;
    }
}
