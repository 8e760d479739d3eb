/*
 * Adapts an slf4j logger backed by log4j into the app's logging interfaces, writing every message
 * at DEBUG into a size-rotated file. The constructor pulls the underlying log4j logger out of the
 * adapter by reflection, detaches it from its parent and sets its level. buildLogFileAppender then
 * attaches a rolling file appender, and setFileName swaps it for a new file later. Each appended
 * event is also forwarded to the single registered listener.
 */
package com.nordaren.extra.log;

import com.nordaren.core.log.IXmLogConfig;
import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.log.OnLoggerListener;

import java.io.IOException;
import java.lang.reflect.Field;

import org.apache.log4j.Category;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.slf4j.Logger;
import org.slf4j.impl.Log4jLoggerAdapter;

public class XmExtraLogger implements IXmLogConfig, IXmLogger {


    Logger mLogger = null;

    org.apache.log4j.Logger mLog4jInstance;
    RollingFileAppender mLogFileAppender;

    public XmExtraLogger(Log4jLoggerAdapter log, String filename) {
        if (log != null) {
            mLogger = log;
            try {
                // Reads the adapter's private "logger" field to reach the log4j instance; on
                // failure it stays null and no appender is attached.
                Field loggerField = mLogger.getClass().getDeclaredField("logger");
                loggerField.setAccessible(true);
                mLog4jInstance = (org.apache.log4j.Logger) loggerField.get(mLogger);
            } catch (Exception exception) {
                mLog4jInstance = null;
                exception.printStackTrace();
            }

            if (mLog4jInstance != null) {
                try {
                    // Clearing the parent stops events from reaching ancestor appenders, so
                    // messages go only to this logger's own file.
                    Field parentField = Category.class.getDeclaredField("parent");
                    parentField.setAccessible(true);
                    parentField.set(mLog4jInstance, null);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                // With no parent to inherit from, the level is set here; every log() overload logs
                // at DEBUG.
                mLog4jInstance.setLevel(Level.DEBUG);
            }

            // Only null is skipped here, whereas setFileName also skips empty names.
            if (filename != null) {
                buildLogFileAppender(filename);
            }

        }
    }

    private void buildLogFileAppender(String filename) {


        // Drop and close the old appender so only the newest file receives messages.
        if (mLogFileAppender != null) {
            mLog4jInstance.removeAppender(mLogFileAppender);
            mLogFileAppender.close();
        }

        PatternLayout layout = new PatternLayout("%d - [%p::%l] - %m%n");

        try {
            mLogFileAppender = new XmFileAppender(layout, filename);

        } catch (IOException e) {
            throw new RuntimeException("Exception configuring log system", e);
        }

        if (mLog4jInstance != null) {
            // Each file rolls over at 5 * 1024 * 1024 = 5,242,880 bytes and at most 5 backups are
            // kept, so up to six files exist; each event is flushed at once.
            mLogFileAppender.setMaxBackupIndex(5);
            mLogFileAppender.setMaximumFileSize(5 * 1024 * 1024);
            mLogFileAppender.setImmediateFlush(true);


            mLog4jInstance.addAppender(mLogFileAppender);
        }
    }

    /**
     * Inner class so it can read the outer mListener. The listener receives the message, prefixed
     * with "extra% ", after the base appender has handled the event.
     */
    private class XmFileAppender extends RollingFileAppender {
        public XmFileAppender(Layout layout, String filename) throws IOException {
            super(layout, filename);
        }

        @Override
        public void append(LoggingEvent event) {
            super.append(event);
            if (mListener != null) {
                String s = (String) event.getMessage();
                mListener.onLog("extra% " + s);
            }
        }
    }

    private OnLoggerListener mListener;


    @Override
    public IXmLogConfig registerOnLogListener(OnLoggerListener onLogListener) {
        // Holds a single listener; registering another replaces it.
        mListener = onLogListener;
        return this;
    }

    @Override
    public void unregisterOnLogListener(OnLoggerListener onLogListener) {
        // Compared by reference, so only the currently registered instance is cleared.
        if (mListener == onLogListener) {
            mListener = null;
        }
    }

    @Override
    public IXmLogConfig setFileName(String filename) {
        //只有文件名非空时才重建日志文件
        if (filename != null && !filename.equals("")) {
            buildLogFileAppender(filename);
        }

        return this;
    }

    @Override
    public String getLogFilename() {
        return mLogFileAppender != null ? mLogFileAppender.getFile() : null;
    }

    @Override
    public void log(String message) {

        if (mLogger != null) {
            mLogger.debug(message);
        }
    }

    @Override
    public void log(String message, Object params) {

        if (mLogger != null) {
            mLogger.debug(message, params);
        }
    }

    @Override
    public void log(String message, Object params, Object params2) {

        if (mLogger != null) {
            mLogger.debug(message, params, params2);
        }
    }

    @Override
    public void log(String message, Object... params) {

        if (mLogger != null) {
            mLogger.debug(message, params);
        }
    }

    @Override
    public void log(Exception e) {

        if (mLogger != null) {
            // String.valueOf supplies the exception's text as the message, with the stack trace
            // attached.
            mLogger.debug(String.valueOf(e), e);
        }
    }
}
