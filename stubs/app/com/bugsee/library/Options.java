/*
 * Stand-in for the Bugsee bug-report SDK (com.bugsee.library.*); this is not the SDK itself. The
 * served SDK's launch fails under the tests' runtime, so it cannot be used here. Written from its
 * callers (BugReport.java and ScreenCapture.java) and holds only the members they use.
 */
package com.bugsee.library;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The options map given to {@link Bugsee#launch}, kept as a copy.
 */
public class Options
{
    private final Map<String, Object> values;

    Options(Map<String, Object> values)
    {
        this.values = values == null
                ? Collections.<String, Object>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(values));
    }

    /**
     * Frames per second, or null when none is set. The callers never set one, so this is always
     * null and the caller's default applies.
     */
    public Integer getFrameRate()
    {
        return null;
    }
}
