/*
 * Writes debug lines under one fixed tag through LogUtils; debug first fills {} placeholders in
 * SLF4J style.
 */
package com.pelrelio.myutil.log;

import com.nordaren.utils.log.LogUtils;

import org.slf4j.helpers.MessageFormatter;

/**
 * 调试日志，交给 LogUtils 输出
 */
public class DebugLogger {
    private static final String TAG = "PelrelioDebug";

    public static void log(String msg) {
        LogUtils.d(TAG, msg);
    }

    /**
     * {} 依次换成参数
     */
    public static void debug(String format, Object... args) {
        // arrayFormat substitutes args in order: ("x={} y={}", 1, 2) gives "x=1 y=2", and
        // placeholders with no matching argument stay as {}.
        LogUtils.d(TAG, MessageFormatter.arrayFormat(format, args).getMessage());
    }
}
