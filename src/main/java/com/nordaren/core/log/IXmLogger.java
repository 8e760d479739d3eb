package com.nordaren.core.log;

/**
 * The SDK's logger. Messages with parameters use slf4j's "{}" placeholders.
 */
public interface IXmLogger {
    void log(String message);

    void log(String message, Object param);

    void log(String message, Object param, Object param2);

    void log(String message, Object... params);

    void log(Exception e);
}
