/*
 * Stand-in for the unavailable third-party bug-report SDK (com.jalvibex.library.*); this is not
 * the SDK itself. Written from its callers (BugReport.java and ScreenCapture.java) and holds only
 * the members they use.
 */
package com.jalvibex.library.capture;

/**
 * Only passed to the {@link FrameCaptureBase} constructor; the callers use no members of it.
 */
class CaptureContext
{
}
