package com.nordaren.core.log;

import com.nordaren.core.myutils.logger.slf4j.PwSlf4jWithLog4jFactory;
import com.nordaren.extra.log.XmExtraLogger;

import org.slf4j.impl.Log4jLoggerAdapter;

/**
 * Builds the SDK's logger: an XmExtraLogger over the log4j-backed slf4j logger "XmSDK". It writes
 * to a file once one is set through the configer.
 */
public class XmLoggerFactory {
    public static class XmLoggerInfo {
        public IXmLogger logger;
        public IXmLogConfig configer;
    }

    public static XmLoggerInfo getXmLogger() {
        PwSlf4jWithLog4jFactory.LoggerInfo info = PwSlf4jWithLog4jFactory.getLogger("XmSDK");
        XmExtraLogger logger = new XmExtraLogger(info == null ? null : (Log4jLoggerAdapter) info.slf4jLogger, null);
        XmLoggerInfo ret = new XmLoggerInfo();
        ret.logger = logger;
        ret.configer = logger;
        return ret;
    }
}
