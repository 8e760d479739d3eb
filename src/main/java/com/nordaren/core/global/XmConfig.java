package com.nordaren.core.global;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's identity for the SDK, read from the application's meta-data in AndroidManifest.xml:
 * XM_OS_TYPE_ID_KEY (the app type id, an integer) and XM_OS_TYPE_PREFIX_KEY (the prefix of the
 * app's usernames on the platform).
 */
public class XmConfig {
    public static Context AppContext;
    public static int AppTypeId;
    public static String AppTypePrefix;

    public static void setAppContext(Context context) {
        AppContext = context;
    }

    /**
     * Returns false when either meta-data entry is missing or the id is not a number.
     */
    public static boolean initAppTypeMeta(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta == null || meta.get("XM_OS_TYPE_ID_KEY") == null || meta.get("XM_OS_TYPE_PREFIX_KEY") == null) {
                return false;
            }
            AppTypeId = Integer.parseInt(String.valueOf(meta.get("XM_OS_TYPE_ID_KEY")));
            AppTypePrefix = String.valueOf(meta.get("XM_OS_TYPE_PREFIX_KEY"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
