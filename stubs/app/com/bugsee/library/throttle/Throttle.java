/*
 * Stand-in for the Bugsee bug-report SDK (com.bugsee.library.*); this is not the SDK itself. The
 * served SDK's launch fails under the tests' runtime, so it cannot be used here. Written from its
 * callers (BugReport.java and ScreenCapture.java) and holds only the members they use.
 */
package com.bugsee.library.throttle;

import android.os.SystemClock;

/**
 * A time window of a fixed length. {@link #trigger} opens it, and it is active until the length
 * has passed.
 */
public class Throttle
{
    public enum Mode
    {
        Both
    }

    private final long windowMs;
    private final Mode mode;
    private long activeUntil;

    public Throttle(long windowMs, Mode mode)
    {
        this.windowMs = windowMs;
        this.mode = mode;
    }

    /**
     * Starts the window. With restart true, a window already running starts over; with false, a
     * running window is left as it is.
     */
    public void trigger(boolean restart)
    {
        long now = SystemClock.elapsedRealtime();

        if (restart || !isActive(now))
        {
            activeUntil = now + windowMs;
        }
    }

    public boolean isActive()
    {
        return isActive(SystemClock.elapsedRealtime());
    }

    private boolean isActive(long now)
    {
        return now < activeUntil;
    }
}
