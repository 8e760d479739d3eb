package com.nordaren.utils;

public class ThreadUtil {
    /**
     * Names the current thread, so that logs and thread dumps show which task runs on it.
     */
    public static void setThreadCurName(String name) {
        Thread.currentThread().setName(name);
    }
}
