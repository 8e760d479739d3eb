package com.nordaren.core.model;

/**
 * The app types the platform knows, by the id the manifest's XM_OS_TYPE_ID_KEY gives.
 */
public enum XmAppType {
    PELRELIO(1), PELRELIO_COMPAT(2), IPC360(3), BoYun(4);

    public final int value;

    XmAppType(int value) {
        this.value = value;
    }
}
