package com.nordaren.utils;

import android.content.Context;

public class AppUtils {
    /**
     * The versionCode of the app, or 0 when the package manager does not know it.
     */
    public static long getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (Exception e) {
            return 0;
        }
    }
}
