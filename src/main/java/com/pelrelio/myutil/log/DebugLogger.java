package com.pelrelio.myutil.log;

import com.nordaren.utils.log.LogUtils;

/**
 * 调试日志，交给 LogUtils 输出
 */
public class DebugLogger {
    private static final String TAG = "PelrelioDebug";

    public static void log(String msg) {
        LogUtils.d(TAG, msg);
    }
}
