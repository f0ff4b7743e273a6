package com.draroza.zenfolio.moments.app.core;

import android.app.Application;

import com.jalvibex.library.Jalvibex;

import java.util.HashMap;
import java.util.Map;

import org.acra.ACRA;

public class BugReport {

    /**
     * ACRA starts first, then Jalvibex, with reports triggered by shaking and no notification-bar
     * trigger.
     */
    public static void init(Application application) {
        ACRA.init( application );

        Map<String, Object> jalvibexConfig = new HashMap<>();
        jalvibexConfig.put( "ShakeToReport", true );
        jalvibexConfig.put( "NotificationBarTrigger", false );

        Jalvibex.launch(application, "YOUR_JALVIBEX_APP_TOKEN", jalvibexConfig);
    }

    public static void setEmail(String email) {
        Jalvibex.setEmail(email);
    }
}
