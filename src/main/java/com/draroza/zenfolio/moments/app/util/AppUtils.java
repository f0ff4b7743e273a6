package com.draroza.zenfolio.moments.app.util;

import android.content.Context;

public class AppUtils {

    /**
     * @return the application's label as the launcher shows it
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
