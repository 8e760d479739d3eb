package com.nordaren.utils;

import java.util.Locale;

public class DeviceLocaleUtil {
    /**
     * 手机设置的国家/地区代码，如 "CN"
     */
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
