/*
 * Stand-in for the Bugsee bug-report SDK (com.bugsee.library.*); this is not the SDK itself. The
 * served SDK's launch fails under the tests' runtime, so it cannot be used here. Written from its
 * callers (BugReport.java and ScreenCapture.java) and holds only the members they use.
 */
package com.bugsee.library;

import android.app.Application;

import com.bugsee.library.util.DeviceInfoProvider;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

/**
 * Singleton holding what {@link Bugsee#launch} was given.
 */
public class BugseeCore
{
    /** Activities never captured. Nothing adds to it in the stand-in. */
    public static final Collection<Class<?>> excludedActivityClasses = new HashSet<>();

    private static final BugseeCore INSTANCE = new BugseeCore();

    private final Object lock = new Object();
    private final DeviceInfoProvider deviceInfoProvider = new DeviceInfoProvider();
    private final ActivityTracker activityTracker = new ActivityTracker();

    private Application application;
    private String appToken;
    private Options options = new Options(null);
    private String email;

    public static BugseeCore getInstance()
    {
        return INSTANCE;
    }

    void launch(Application application, String appToken, Map<String, Object> config)
    {
        synchronized (lock)
        {
            this.application = application;
            this.appToken = appToken;
            this.options = new Options(config);
        }
    }

    void setEmail(String email)
    {
        synchronized (lock)
        {
            this.email = email;
        }
    }

    public Object getLock()
    {
        return lock;
    }

    public DeviceInfoProvider getDeviceInfoProvider()
    {
        return deviceInfoProvider;
    }

    public Application getApplication()
    {
        synchronized (lock)
        {
            return application;
        }
    }

    public ActivityTracker getActivityTracker()
    {
        return activityTracker;
    }

    public Options getOptions()
    {
        synchronized (lock)
        {
            return options;
        }
    }
}
