/*
 * Starts crash reporting with ACRA and launches Bugsee with shake-to-report enabled and the
 * notification bar trigger disabled; setEmail attaches an email address to Bugsee reports.
 */
package com.draroza.zenfolio.moments.app.core;

import android.app.Application;

import com.bugsee.library.Bugsee;

import java.util.HashMap;
import java.util.Map;

import org.acra.ACRA;

public class BugReport {

    public static void init(Application application) {
        ACRA.init( application );

        Map<String, Object> bugseeConfig = new HashMap<>();
        bugseeConfig.put( "ShakeToReport", true );
        bugseeConfig.put( "NotificationBarTrigger", false );

        Bugsee.launch(application, "YOUR_BUGSEE_APP_TOKEN", bugseeConfig);
    }

    public static void setEmail(String email) {
        Bugsee.setEmail(email);
    }
}
