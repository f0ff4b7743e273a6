/*
 * Stand-in for the Bugsee bug-report SDK (com.bugsee.library.*); this is not the SDK itself. The
 * served SDK's launch fails under the tests' runtime, so it cannot be used here. Written from its
 * callers (BugReport.java and ScreenCapture.java) and holds only the members they use.
 */
package com.bugsee.library.util;

import android.app.Application;
import android.util.DisplayMetrics;

import com.bugsee.library.capture.CaptureType;

/**
 * Display metrics and the capture buffer geometry derived from them. The buffer is a square whose
 * side matches the screen's longer side scaled down to CAPTURE_SIDE; the inset is the margin on
 * each side of the screen's shorter side inside that square. Both capture types use the same
 * geometry.
 */
public class DeviceInfoProvider
{
    private static final int CAPTURE_SIDE = 480;

    public DisplayMetrics getDisplayMetrics(Application application)
    {
        return application.getResources().getDisplayMetrics();
    }

    public Size getCaptureSize(Application application, CaptureType captureType)
    {
        return new Size(CAPTURE_SIDE, CAPTURE_SIDE);
    }

    public int getCaptureInset(Application application, CaptureType captureType)
    {
        DisplayMetrics metrics = getDisplayMetrics(application);
        int longer = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shorter = Math.min(metrics.widthPixels, metrics.heightPixels);

        if (longer <= 0)
        {
            return 0;
        }

        int scaledShorter = Math.round((float) CAPTURE_SIDE * shorter / longer);
        return (CAPTURE_SIDE - scaledShorter) / 2;
    }
}
