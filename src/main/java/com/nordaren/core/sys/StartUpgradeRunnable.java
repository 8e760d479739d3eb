/*
 * Worker-thread task that asks the camera to start upgrading to the given version string. It
 * reports success or the system error to the listener, then clears the manager's mStartUpgradeTask
 * whatever the outcome.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ThreadUtil;

class StartUpgradeRunnable implements Runnable {
    final String version;
    final OnXmSimpleListener lis;
    final XmInfoManager manager;
    StartUpgradeRunnable(XmInfoManager xmInfoManager, String upgradeVersion, OnXmSimpleListener xmSimpleListener) {
        manager = xmInfoManager;
        version = upgradeVersion;
        lis = xmSimpleListener;
    }

    @Override
    public void run() {
        ThreadUtil.setThreadCurName("xmStartUpgrade thread");
        if (!manager.mApi.native_xmStartUpgrade(manager.mCameraId, version))
            lis.onErr(manager.mSys.xmGetErrInfo());
        else {
            lis.onSuc();
        }
        manager.mStartUpgradeTask = null;
    }
}
