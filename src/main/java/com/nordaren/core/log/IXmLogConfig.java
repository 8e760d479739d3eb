package com.nordaren.core.log;

/**
 * Where a logger writes, and who else receives its lines.
 */
public interface IXmLogConfig {
    IXmLogConfig registerOnLogListener(OnLoggerListener listener);

    void unregisterOnLogListener(OnLoggerListener listener);

    IXmLogConfig setFileName(String filename);

    String getLogFilename();
}
