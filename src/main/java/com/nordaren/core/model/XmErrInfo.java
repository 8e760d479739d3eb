package com.nordaren.core.model;

import java.io.Serializable;

/**
 * An error: the id of the call that failed, the error code and a description.
 */
public class XmErrInfo implements Serializable {
    public static final int ELEVEL_NOLOGIN = 500003;
    public static final int ELEVEL_DEVNOTONLINE = 500007;
    public static final int ELEVEL_TIMEAREAERROR = 500008;
    public long errId;
    public long errCode;
    public String discribe;

    public XmErrInfo() {
    }

    public XmErrInfo(long errId, long errCode, String discribe) {
        this.errId = errId;
        this.errCode = errCode;
        this.discribe = discribe;
    }

    @Override
    public String toString() {
        return "XmErrInfo{errId=" + errId + ", errCode=" + errCode + ", discribe=" + discribe + "}";
    }
}
