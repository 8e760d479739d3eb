/*
 * Builds a log4j setup on one given logger from the settings inherited from LogConfigurator.
 * configure optionally resets the whole logger repository, sets log4j internal debugging, adds a
 * rolling file appender and a LogCat appender as enabled, then sets the level. Each helper adds a
 * fresh appender to the passed logger, so calling configure again with reset turned off attaches a
 * second copy of each output.
 */
package com.nordaren.core.myutils.logger.slf4j;

import de.mindpipe.android.logging.log4j.LogCatAppender;
import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.IOException;

import org.apache.log4j.Layout;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

public class PwLogConfigurator extends LogConfigurator {

    public void configure(Logger log) {
        // The reset runs before any appender is added, so it clears earlier configuration but not
        // the appenders attached below.
        if (isResetConfiguration()) {
            LogManager.getLoggerRepository().resetConfiguration();
        }
        LogLog.setInternalDebugging(isInternalDebugging());

        if (isUseFileAppender()) {
            configureFileAppender(log);
        }

        if (isUseLogCatAppender()) {
            configureLogCatAppender(log);
        }
        // The level comes from getRootLevel but is applied to whatever logger was passed in, which
        // need not be the root.
        log.setLevel(getRootLevel());
    }

    private void configureFileAppender(Logger log) {
        Layout layout = new PatternLayout(getFilePattern());
        RollingFileAppender rollingAppender;
        try {
            rollingAppender = new XmFileAppender(layout, getFileName());
        } catch (IOException e) {
            // A file that cannot be opened stops configuration with an unchecked exception rather
            // than continuing without file output.
            throw new RuntimeException("Exception configuring log system", e);
        }
        rollingAppender.setMaxBackupIndex(getMaxBackupSize());
        rollingAppender.setMaximumFileSize(getMaxFileSize());
        rollingAppender.setImmediateFlush(isImmediateFlush());
        // Backup count, size limit and flushing come from the inherited settings, while the
        // encoding is always UTF-8.
        rollingAppender.setEncoding("utf-8");
        log.addAppender(rollingAppender);
    }

    private void configureLogCatAppender(Logger log) {
        Layout layout = new PatternLayout(getLogCatPattern());
        log.addAppender(new LogCatAppender(layout));
    }

    /**
     * Its append override forwards each event unchanged, so it writes exactly as
     * RollingFileAppender does.
     */
    private static class XmFileAppender extends RollingFileAppender{
        public XmFileAppender(Layout layout,String filename) throws IOException{
            super(layout,filename);
        }
        @Override
        public void append(LoggingEvent event){
            super.append(event);
        }
    }
}
