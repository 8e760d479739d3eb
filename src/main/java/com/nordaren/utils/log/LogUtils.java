package com.nordaren.utils.log;

import android.util.Log;

/**
 * Tagged logging to logcat.
 */
public class LogUtils {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    /**
     * Where the method that calls this was called from, e.g. "a.B.c(B.java:12)".
     */
    public static String getCallPosInfo() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        return stack.length > 2 ? stack[2].toString() : "";
    }
}
