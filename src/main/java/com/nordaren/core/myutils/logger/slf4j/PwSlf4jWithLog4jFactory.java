/*
 * Gets SLF4J loggers backed by log4j and uses reflection to reach the log4j Logger inside the
 * adapter. It then clears that logger's parent link, so events are written only by the logger's
 * own appenders and no longer flow to ancestor appenders. getDefaultLogger also attaches a 10 MiB
 * rolling file and sets the INFO level. getLogger only detaches the logger and hands back both
 * views, leaving appenders and level to the caller. Both return null when SLF4J is not bound to
 * the log4j adapter or reflection fails.
 */
package com.nordaren.core.myutils.logger.slf4j;

import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Field;

import org.apache.log4j.Category;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.impl.Log4jLoggerAdapter;

public class PwSlf4jWithLog4jFactory {

    /**
     * A null result means SLF4J resolved to some other backend. Every public method in this class
     * then returns null.
     */
    private static Log4jLoggerAdapter getDefaultLoggerAdapter(String name) {
        Logger logger = LoggerFactory.getLogger(name);
        if(logger instanceof Log4jLoggerAdapter) {
            return (Log4jLoggerAdapter) logger;
        }
        return null;
    }

    /**
     * Reads the adapter's private field named logger. Any failure is printed and gives null, which
     * callers treat as no logger.
     */
    private static org.apache.log4j.Logger reflectLog4jLogger(Log4jLoggerAdapter log4jLogger){
        org.apache.log4j.Logger logger = null;
        try {
            // 反射Log4jLoggerAdapter,获取其中的logger
            Field field = log4jLogger.getClass().getDeclaredField("logger");
            field.setAccessible(true);
            logger = (org.apache.log4j.Logger) field.get(log4jLogger);
        } catch (Exception e) {
            // 可忽略
            e.printStackTrace();
        }
        return logger;
    }

    /**
     * log4j walks the parent chain both to call appenders and to find an inherited level. With
     * parent set to null, only this logger's own appenders and level apply. On failure the method
     * returns false and the parent link is kept.
     */
    private static boolean cancelLog4jParentLogger(org.apache.log4j.Logger logger) {
        boolean rst = true;
        try {
            // 反射Category(logger的父类),获取其中parent,并设为null
            Field field = Category.class.getDeclaredField("parent");
            field.setAccessible(true);
            field.set(logger, null);
        } catch (Exception e) {
            // 可忽略
            e.printStackTrace();
            rst = false;
        }
        return rst;
    }

    private static RollingFileAppender getDefaultLogFileAppender(String absLogFileName) {
        RollingFileAppender appender = null;
        // The pattern writes date, priority, caller location, message and a newline. Caller
        // location is worked out for each event.
        Layout layout = new PatternLayout("%d - [%p::%l] - %m%n");
        try {
            Log.e("LoggerConfig", "  XmFileAppender   getDefaultLogFileAppender "+absLogFileName);
            appender = new XmFileAppender(layout, absLogFileName);
        } catch (IOException e) {
            throw new RuntimeException("Exception configuring log system", e);
        }
        if(appender != null) {
            // Keeps 5 backups of 10 * 1024 * 1024 = 10,485,760 bytes each, so with the active file
            // about 60 MiB at most.
            appender.setMaxBackupIndex(5);
            appender.setMaximumFileSize(10 * 1024 * 1024);
            appender.setImmediateFlush(true);
        }
        return appender;
    }

    /**
     * log4j returns the same logger instance for a name, so each repeat call with that name adds
     * one more file appender.
     */
    public static Logger getDefaultLogger(String loggerName, String absLogFileName) {
        Log4jLoggerAdapter log4jLogger = getDefaultLoggerAdapter(loggerName);
        if(log4jLogger != null) {
            org.apache.log4j.Logger logger = reflectLog4jLogger(log4jLogger);
            if(logger != null) {
                cancelLog4jParentLogger(logger);
                logger.addAppender(getDefaultLogFileAppender(absLogFileName));
                // The level must be set here because, once the parent link is cut, no level can be
                // inherited from ancestors.
                logger.setLevel(Level.INFO);
                return log4jLogger;
            }
        }
        return null;
    }

    /**
     * Both fields refer to the same underlying logger. Configure through log4jLogger and log
     * through slf4jLogger.
     */
    public static class LoggerInfo {
        public org.apache.log4j.Logger log4jLogger;
        public Logger slf4jLogger;
    }

    /**
     * The logger comes back detached with no appender and no level of its own. Until the caller
     * adds them through log4jLogger, its events reach no output.
     */
    public static LoggerInfo getLogger(String name) {
        Log4jLoggerAdapter log4jLoggerAdapter = getDefaultLoggerAdapter(name);
        LoggerInfo loggerInfo = null;
        if(log4jLoggerAdapter != null) {
            org.apache.log4j.Logger logger = reflectLog4jLogger(log4jLoggerAdapter);
            if(logger != null) {
                cancelLog4jParentLogger(logger);
                loggerInfo = new LoggerInfo();
                loggerInfo.slf4jLogger = log4jLoggerAdapter;
                loggerInfo.log4jLogger = logger;
            }
        }
        return loggerInfo;
    }

    /**
     * This is a separate private copy of the forwarding appender, and it behaves exactly like
     * RollingFileAppender.
     */
    private static class XmFileAppender extends RollingFileAppender{
        public XmFileAppender(Layout layout, String filename) throws IOException{
            super(layout,filename);
        }
        @Override
        public void append(LoggingEvent event){
            super.append(event);
        }
    }
}
