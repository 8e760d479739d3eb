package com.nordaren.utils.log;

import org.slf4j.helpers.MessageFormatter;

/**
 * Logging to logcat under a given tag, or under "Logger" with "{}" placeholders filled in order.
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void logTag(String tag, String msg) {
        LogUtils.d(tag, msg);
    }

    public static void log(String msg) {
        LogUtils.d(TAG, msg);
    }

    public static void logFormat(String format, Object[] args) {
        log(MessageFormatter.arrayFormat(format, args).getMessage());
    }
}
