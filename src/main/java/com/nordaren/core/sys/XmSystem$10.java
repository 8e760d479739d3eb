/*
 * Runs as a background job that fetches the account's device list through the native API, caches
 * it on XmSystem, tags each device with a type id and reports to the listener. On a null list the
 * listener gets XmSystem's current error info. Otherwise it receives a copy made by ListDeepCopy,
 * while mCacheDevs keeps the returned list itself. mGetDevTask is cleared at the end on both
 * paths.
 */
package com.nordaren.core.sys;

import com.nordaren.core.httpServer.XmNetConfigManager;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ThreadUtil;
import com.nordaren.utils.log.LogUtils;

import java.util.List;

class XmSystem$10 implements Runnable {
    final XmSystem xmSystem;

    final OnXmListener lis;

    XmSystem$10(XmSystem xmSystem, OnXmListener lis) {
        this.xmSystem = xmSystem;
        this.lis = lis;
    }

    public void run() {
        ThreadUtil.setThreadCurName("xmGetDeviceList thread");
        List<XmDevice> devs = this.xmSystem.mNativeApi.native_xmGetDeviceListFromNet();
        if (devs == null) {
            this.xmSystem.mSysLogger.log("@xmGetDeviceList native_xmGetDeviceListFromNet devs == null errcode:" + this.xmSystem.xmGetErrInfo().errCode);
            this.lis.onErr(this.xmSystem.xmGetErrInfo());
        } else {
            this.xmSystem.mSysLogger.log("@xmGetDeviceList native_xmGetDeviceListFromNet size:" + devs.size());
            // The cache holds the same device objects whose types are set in the loop below, so
            // cached devices carry the mapped types too.
            this.xmSystem.mCacheDevs = devs;
            for (int i = 0; i < devs.size(); i++) {
                LogUtils.e("Maped", "map begin!!!!");
                // The type id comes from matching the device's mDevPara against the net config's
                // device type map.
                int type = XmNetConfigManager.getDevTypeIdInMap(this.xmSystem.mNetConfig.getDevTypeMap(), devs.get(i).getmDevPara());
                devs.get(i).setmDevType(type);
                LogUtils.e("Maped", "name:" + devs.get(i).getmName() + " para:" + devs.get(i).getmDevPara() + " " + devs.get(i).getmDevType());
            }
            this.lis.onSuc(this.xmSystem.ListDeepCopy(devs));
        }
        this.xmSystem.mGetDevTask = null;
    }
}
