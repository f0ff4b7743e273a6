/*
 * Stand-in for the Bugsee bug-report SDK (com.bugsee.library.*); this is not the SDK itself. The
 * served SDK's launch fails under the tests' runtime, so it cannot be used here. Written from its
 * callers (BugReport.java and ScreenCapture.java) and holds only the members they use.
 */
package com.bugsee.library.capture;

/**
 * Only passed to the {@link FrameCaptureBase} constructor; the callers use no members of it.
 */
class CaptureContext
{
}
