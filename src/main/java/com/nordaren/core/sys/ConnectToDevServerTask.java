/*
 * Moves the SDK onto the server that a given device belongs to, as a background task. It resolves
 * the manager IP from the device's server code and records the new server code, IP and country
 * code on the shared XmSystem. It then logs out any logged-in account, disconnects the manager
 * link and asks the native layer to reconfigure to the new IP. The outcome goes to the optional
 * listener, mRelocateSem is released so a waiter can continue, and the task clears its own slot in
 * XmSystem.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ThreadUtil;
import com.nordaren.utils.log.LogUtils;

/**
 * 连接到设备所属服务器
 */
class ConnectToDevServerTask implements Runnable {
    private final XmDevice device;
    private final OnXmSimpleListener listener;
    private final String countryCode;
    private XmSystem xmSystem;

    public ConnectToDevServerTask(XmSystem xmSystem, XmDevice device, OnXmSimpleListener listener, String countryCode) {
        this.xmSystem = xmSystem;
        this.device = device;
        this.listener = listener;
        this.countryCode = countryCode;
    }

    @Override
    public void run() {
        ThreadUtil.setThreadCurName("xmConnectToDevServer thread");
        // Looked up before the try block; a null result means no address is known for the device's
        // server code.
        String toMgrIp = xmSystem.mNetConfig.getServerIp(device.getmServerCode());
        try {
            // Error path: reports code 30001 and releases the semaphore, and the early return
            // skips the reset of mConnectToDevServerTask at the end.
            if (toMgrIp == null) {
                if (listener != null)
                    listener.onErr(new XmErrInfo(100L, 30001L, "xmConnectToDevServer parse login ip err"));
                LogUtils.e("RelocateSem", "==xmConnectToDevServer3==");
                xmSystem.mRelocateSem.release();
                return;
            }

            // Shared state is written before the native reconfigure, so these fields hold the
            // device's server even if the reconfigure below fails.
            xmSystem.mServerCode = device.getmServerCode();
            xmSystem.mServerCodeConfigType = XmSystem.ServerCodeConfigByDev;
            xmSystem.mMgrIp = toMgrIp;
            xmSystem.mCountryCode = countryCode;
            xmSystem.mSysLogger.log("@xmConnectToDevServer devName:{} devId:{} toservercode:{} curServerCode:{} tomgrip:{} mCountryCode:{]", device.getmName(), device.getmCameraId(), device.getmServerCode(), xmSystem.mServerCode, toMgrIp, xmSystem.mCountryCode);

            // Logout runs before the disconnect, and only when an account is logged in.
            if (xmSystem.mLoginedAccount != null)
                xmSystem.xmLogout();

            xmSystem.xmMgrDisconnect();
            LogUtils.e("Server", "--xmConnectToDevServer native_xmReConfigMgrIp---");
            boolean ret = xmSystem.mNativeApi.native_xmReConfigMgrIp(toMgrIp);
            LogUtils.e("Server", "--xmConnectToDevServer native_xmReConfigMgrIp after---" + ret);
            if (listener != null) {
                if (!ret)
                    listener.onErr(xmSystem.xmGetErrInfo());
                else
                    listener.onSuc();
            }
            LogUtils.e("RelocateSem", "==xmConnectToDevServer4==");
            xmSystem.mRelocateSem.release();

        } catch (Exception e) {
            // On an exception the semaphore is released before the listener is told, and control
            // falls through to the slot reset below.
            xmSystem.mSysLogger.log("@xmConnectToDevServer Exception " + e.toString());
            xmSystem.mRelocateSem.release();
            if (listener != null)
                listener.onErr(xmSystem.xmGetErrInfo());

        }
        xmSystem.mConnectToDevServerTask = null;
    }
}
