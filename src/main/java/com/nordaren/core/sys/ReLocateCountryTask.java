/*
 * Switches the SDK to the access server for a new country code. It updates the network
 * configuration, derives a server code and its manager IP, and fails early if either is empty.
 * Otherwise it stores both, plus the country code, on XmSystem, disconnects the manager link, logs
 * out any logged-in account and has the native layer reconfigure to the new IP. The listener gets
 * the new server code or an error, and mRelocateSem is released on each path.
 */
package com.nordaren.core.sys;

import android.text.TextUtils;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ThreadUtil;
import com.nordaren.utils.log.LogUtils;

/**
 * 重新更新接入点服务器地址
 */
class ReLocateCountryTask implements Runnable {
    private final String countryCode;
    private final OnXmListener listener;
    private XmSystem xmSystem;

    public ReLocateCountryTask(XmSystem xmSystem, String countryCode, OnXmListener listener) {
        this.xmSystem = xmSystem;
        this.countryCode = countryCode;
        this.listener = listener;
    }

    @Override
    public void run() {
        ThreadUtil.setThreadCurName("xmReLocateCountry thread");
        String mgrIp = null;
        try {

            xmSystem.mNetConfig.updateContext(xmSystem.mContext, countryCode);
            String serverCode = xmSystem.mNetConfig.getServerCode();
            // The IP is looked up only for a non-empty server code, so an empty code leaves mgrIp
            // null and fails the check below.
            if (!TextUtils.isEmpty(serverCode))
                mgrIp = xmSystem.mNetConfig.getServerIp(serverCode);

            if (TextUtils.isEmpty(serverCode) || TextUtils.isEmpty(mgrIp)) {
                if (listener != null)
                    listener.onErr(new XmErrInfo(-100L, 30001L, "xmReLocateCountry parse login ip err"));
                xmSystem.mRelocateSem.release();
                xmSystem.mSysLogger.log("@xmReLocateCountry parse login ip err");
                // The early return skips the reset at the end, so the slot is cleared here.
                xmSystem.mReLocateTask = null;
                return;
            }
            xmSystem.mSysLogger.log("@xmReLocateCountry,the parsed servercode is:{},contrycode is:{},mgrip is:{},first login servercode is:{}", serverCode, countryCode, mgrIp, xmSystem.mServerCode);
            // Stored before the native call, so these stay set even if reconfiguring fails.
            xmSystem.mServerCode = serverCode;
            xmSystem.mServerCodeConfigType = XmSystem.ServerCodeConfigByRelocate;
            xmSystem.mMgrIp = mgrIp;
            xmSystem.mCountryCode = countryCode;
            LogUtils.e("MgrDisconn", "===native_xmReConfigMgrIp------==");
            // Here the disconnect comes before the logout.
            xmSystem.xmMgrDisconnect();
            if (xmSystem.mLoginedAccount != null)
                xmSystem.xmLogout();
            if (!xmSystem.mNativeApi.native_xmReConfigMgrIp(mgrIp)) {
                if (listener != null)
                    listener.onErr(xmSystem.xmGetErrInfo());
            } else if (listener != null)
                listener.onSuc(xmSystem.mServerCode);

            xmSystem.mRelocateSem.release();
            xmSystem.mSysLogger.log("@xmReLocateCountry over");
        } catch (Exception e) {
            // On an exception the semaphore is released before the listener is told, and control
            // falls through to the slot reset below.
            xmSystem.mSysLogger.log("@xmReLocateCountry Exception " + e.toString());
            xmSystem.mRelocateSem.release();
            if (listener != null)
                listener.onErr(xmSystem.xmGetErrInfo());
        }

        xmSystem.mReLocateTask = null;
    }
}
