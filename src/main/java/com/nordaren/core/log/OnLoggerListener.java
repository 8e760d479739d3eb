package com.nordaren.core.log;

/**
 * Receives each line a logger writes.
 */
public interface OnLoggerListener {
    void onLog(String line);
}
