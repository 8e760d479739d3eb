package com.nordaren.core.sys;

/** What a user reads from the stand-in cloud in tests: the verify code it last sent. */
public class CloudPeek {
    public static String verifyCode(String username) {
        new XmSysApi();
        synchronized (XmSysApi.getInstance()) {
            return XmSysApi.verifyCodes().getString(username.toLowerCase());
        }
    }
}
