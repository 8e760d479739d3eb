package com.nordaren.core.model;

/**
 * The Wi-Fi network the camera is on and its signal strength in percent.
 */
public class XmWifi {
    private String mSsid;
    private int mSignal;

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String ssid) {
        mSsid = ssid;
    }

    public int getSignal() {
        return mSignal;
    }

    public void setSignal(int signal) {
        mSignal = signal;
    }
}
