package com.nordaren.core.model;

/**
 * The address of the manager (message) server to connect to.
 */
public class XmMgrBaseConnect {
    private final String mXmMgrAddress;

    public XmMgrBaseConnect(String xmMgrAddress) {
        mXmMgrAddress = xmMgrAddress;
    }

    public String getXmMgrAddress() {
        return mXmMgrAddress;
    }
}
