package com.nordaren.core.sysInterface;

import android.content.Context;

import com.nordaren.core.model.XmLinkType;

/**
 * Adds cameras to the logged-in account. Results go to the listener set by setOnBindListener.
 */
public interface IXmBinderManager {
    void beginApWork(Context context, String ssid, String psw);

    /**
     * Sends ssid and psw to the camera by the given link type and binds the camera that answers.
     */
    void beginWork(Context context, String ssid, String psw, XmLinkType linkType);

    void beginWork(Context context, String ssid, String psw);

    /**
     * Binds the camera with this mac and ip on the local network.
     */
    void beginLanWork(Context context, String ipcMac, String ipcIp);

    /**
     * Binds the camera found by its two keys.
     */
    void beginBoYunWork(Context context, String key1, String key2);

    void pauseWork();

    void continueWork();

    void exitSendWork();

    void exitSearchWork();

    void exitAllWork();

    void setOnBindListener(OnXmBindListener listener);

    void setDeviceFilter(IDeviceBindFilter filter);
}
