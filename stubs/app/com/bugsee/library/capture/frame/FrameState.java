/*
 * Stand-in for the Bugsee bug-report SDK (com.bugsee.library.*); this is not the SDK itself. The
 * served SDK's launch fails under the tests' runtime, so it cannot be used here. Written from its
 * callers (BugReport.java and ScreenCapture.java) and holds only the members they use.
 */
package com.bugsee.library.capture.frame;

import com.bugsee.library.BugseeCore;

/**
 * Whether the current frame may be captured. Capture is allowed once the core has an application,
 * that is after Bugsee.launch.
 */
public class FrameState
{
    private volatile boolean captureAllowed;

    public FrameState()
    {
    }

    public void update(BugseeCore core)
    {
        captureAllowed = core.getApplication() != null;
    }

    public boolean isCaptureAllowed()
    {
        return captureAllowed;
    }
}
