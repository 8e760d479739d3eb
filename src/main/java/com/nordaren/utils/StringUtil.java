package com.nordaren.utils;

public class StringUtil {
    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * Whether the file name ends with one of the suffixes, ignoring case.
     */
    public static boolean checkFileEnd(String name, String[] suffixes) {
        for (String suffix : suffixes) {
            if (name.toLowerCase().endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
