package com.nordaren.core.sys;

/** The stand-in cloud for app tests: its seed state, and the verify code it last sent. */
public class CloudPeek {
    public static void reset() {
        XmSysApi.sCloud = null;
        new XmSysApi();
    }

    public static String verifyCode(String username) {
        new XmSysApi();
        synchronized (XmSysApi.getInstance()) {
            return XmSysApi.verifyCodes().getString(username.toLowerCase());
        }
    }
}
