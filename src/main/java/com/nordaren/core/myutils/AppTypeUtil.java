package com.nordaren.core.myutils;

import android.content.Context;

import com.nordaren.core.global.XmConfig;

import java.util.Locale;

/**
 * On the platform an app's usernames carry the app's prefix (XmConfig.AppTypePrefix).
 */
public class AppTypeUtil {
    public static String toPlatformUsername(String username) {
        String prefix = XmConfig.AppTypePrefix == null ? "" : XmConfig.AppTypePrefix;
        return username == null || username.startsWith(prefix) ? username : prefix + username;
    }

    public static String getUsernameFromPlatformName(String platformName) {
        String prefix = XmConfig.AppTypePrefix == null ? "" : XmConfig.AppTypePrefix;
        return platformName != null && platformName.startsWith(prefix) ? platformName.substring(prefix.length()) : platformName;
    }

    /**
     * The language the platform writes to the user in: the app's locale language, e.g. "en".
     */
    public static String gennerateNativeLang(Context context) {
        Locale locale = context == null ? Locale.getDefault() : context.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }
}
