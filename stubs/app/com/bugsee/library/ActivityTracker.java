/*
 * Stand-in for the Bugsee bug-report SDK (com.bugsee.library.*); this is not the SDK itself. The
 * served SDK's launch fails under the tests' runtime, so it cannot be used here. Written from its
 * callers (BugReport.java and ScreenCapture.java) and holds only the members they use.
 */
package com.bugsee.library;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Map;

/**
 * The stand-in records no activities, so the order is always empty and there is no current
 * activity.
 */
public class ActivityTracker
{
    ActivityTracker()
    {
    }

    /** Activity instance keys with their order values; always empty here. */
    public ArrayList<Map.Entry<String, Long>> getActivityOrder()
    {
        return new ArrayList<>();
    }

    /** Always null here, since no activity is recorded. */
    public Activity getCurrentActivity()
    {
        return null;
    }
}
