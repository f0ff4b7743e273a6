/*
 * Stand-in for the unavailable third-party bug-report SDK (com.jalvibex.library.*); this is not
 * the SDK itself. Written from its callers (BugReport.java and ScreenCapture.java) and holds only
 * the members they use.
 */
package com.jalvibex.library.util;

public class ObjectUtils
{
    /** Class name, "@", and the identity hash code in hex. */
    public static String getInstanceKey(Object object)
    {
        return object.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(object));
    }
}
