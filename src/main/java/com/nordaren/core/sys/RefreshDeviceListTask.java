/*
 * Fetches the device list from the network through the native layer. It stores the list as
 * XmSystem's cache, with each device's type filled in from the type map, and hands the listener
 * the result of ListDeepCopy.
 */
package com.nordaren.core.sys;

import com.nordaren.core.httpServer.XmNetConfigManager;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ThreadUtil;

import java.util.List;

/**
 * 刷新设备列表
 */
class RefreshDeviceListTask implements Runnable {
    private final OnXmListener listener;
    private XmSystem xmSystem;

    public RefreshDeviceListTask(XmSystem xmSystem, OnXmListener listener) {
        this.xmSystem = xmSystem;
        this.listener = listener;
    }

    @Override
    public void run() {
        ThreadUtil.setThreadCurName("xmRefreshDeviceList thread");
        List<XmDevice> devs = xmSystem.mNativeApi.native_xmGetDeviceListFromNet();
        if (devs == null) {
            xmSystem.mSysLogger.log("@xmRefreshDeviceList native_xmGetDeviceListFromNet devs == null errcode:" + xmSystem.xmGetErrInfo().errCode);
            listener.onErr(xmSystem.xmGetErrInfo());
        } else {
            xmSystem.mSysLogger.log("@xmRefreshDeviceList native_xmGetDeviceListFromNet size:" + devs.size());
            // The cache holds the same list object, so the type updates in the loop below also
            // reach mCacheDevs.
            xmSystem.mCacheDevs = devs;
            for (int i = 0; i < devs.size(); i++) {
                // The type id comes from each device's parameter looked up in the type map, and
                // the map is fetched again on each iteration.
                int devType = XmNetConfigManager.getDevTypeIdInMap(xmSystem.mNetConfig.getDevTypeMap(), devs.get(i).getmDevPara());
                devs.get(i).setmDevType(devType);
            }
            listener.onSuc(xmSystem.ListDeepCopy(devs));
        }
        // Cleared on both the null and non-null paths.
        xmSystem.mRefreshDevTask = null;
    }
}
