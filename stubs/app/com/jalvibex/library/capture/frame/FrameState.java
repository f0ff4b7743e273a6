/*
 * Stand-in for the unavailable third-party bug-report SDK (com.jalvibex.library.*); this is not
 * the SDK itself. Written from its callers (BugReport.java and ScreenCapture.java) and holds only
 * the members they use.
 */
package com.jalvibex.library.capture.frame;

import com.jalvibex.library.JalvibexCore;

/**
 * Whether the current frame may be captured. Capture is allowed once the core has an application,
 * that is after Jalvibex.launch.
 */
public class FrameState
{
    private volatile boolean captureAllowed;

    public FrameState()
    {
    }

    public void update(JalvibexCore core)
    {
        captureAllowed = core.getApplication() != null;
    }

    public boolean isCaptureAllowed()
    {
        return captureAllowed;
    }
}
