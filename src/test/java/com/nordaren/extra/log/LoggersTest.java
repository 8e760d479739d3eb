/*
 * Writes through the SDK's log4j-backed slf4j loggers into temporary files and reads the files
 * back as UTF-8. It covers the factory's default logger, a logger configured afterwards by
 * PwLogConfigurator, and XmExtraLogger. XmExtraLogger writes to its own file and also hands each
 * formatted line, with a prefix, to registered listeners until they are unregistered.
 */
package com.nordaren.extra.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nordaren.core.log.OnLoggerListener;
import com.nordaren.core.myutils.logger.slf4j.PwLogConfigurator;
import com.nordaren.core.myutils.logger.slf4j.PwSlf4jWithLog4jFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.slf4j.LoggerFactory;
import org.slf4j.impl.Log4jLoggerAdapter;

/** The slf4j/log4j loggers of the SDK write to their own files. */
@RunWith(RobolectricTestRunner.class)
public class LoggersTest {
    /**
     * Each test gets a fresh folder, removed afterwards, so log files never carry over between
     * tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static String read(File f) throws Exception {
        // The checks read right after logging, so the loggers must already have written to disk
        // when this runs.
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void factoryLoggersWriteTheirFiles() throws Exception {
        File def = new File(tmp.getRoot(), "default.log");
        // slf4j fills the {} placeholder, so the file must hold "default 1".
        PwSlf4jWithLog4jFactory.getDefaultLogger("test.default", def.getPath()).info("default {}", 1);
        assertTrue(read(def).contains("default 1"));

        File conf = new File(tmp.getRoot(), "configured.log");
        PwSlf4jWithLog4jFactory.LoggerInfo info = PwSlf4jWithLog4jFactory.getLogger("test.configured");
        PwLogConfigurator configurator = new PwLogConfigurator();
        configurator.setFileName(conf.getPath());
        configurator.setResetConfiguration(false);
        configurator.configure(info.log4jLogger);
        // Logged at debug with non-ASCII text, so the file must accept debug level and keep the
        // characters intact when read as UTF-8.
        info.slf4jLogger.debug("configured 中文");
        assertTrue(read(conf).contains("configured 中文"));
    }

    @Test
    public void extraLoggerWritesAndHandsLinesToListener() throws Exception {
        File file = new File(tmp.getRoot(), "extra.log");
        XmExtraLogger logger = new XmExtraLogger((Log4jLoggerAdapter) LoggerFactory.getLogger("test.extra"), file.getPath());
        List<String> lines = new ArrayList<>();
        OnLoggerListener listener = lines::add;
        logger.registerOnLogListener(listener);
        logger.log("one");
        logger.log("two {} {}", 2, "b");
        logger.log(new IllegalStateException("three"));
        logger.unregisterOnLogListener(listener);
        logger.log("four");
        // Listener lines carry the "extra% " prefix, and a throwable arrives as its toString.
        // "four" is missing because it was logged after unregistering.
        assertEquals(List.of("extra% one", "extra% two 2 b", "extra% java.lang.IllegalStateException: three"), lines);
        String text = read(file);
        // The file still gets every line, "four" included; the file text doubles as the failure
        // message.
        assertTrue(text, text.contains("two 2 b") && text.contains("IllegalStateException: three") && text.contains("four"));
        assertEquals(file.getPath(), logger.getLogFilename());
    }

    @Test
    public void extraLoggerWithoutFileHasNoFileName() {
        // A null path gives a logger with no file name.
        assertNull(new XmExtraLogger((Log4jLoggerAdapter) LoggerFactory.getLogger("test.nofile"), null).getLogFilename());
    }
}
