package com.nordaren.core.model;

/**
 * The Wi-Fi network the camera is on.
 */
public class XmWifi {
    private String mSsid;

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String ssid) {
        mSsid = ssid;
    }
}
