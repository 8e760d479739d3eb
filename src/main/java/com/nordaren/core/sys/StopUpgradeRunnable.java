/*
 * Worker-thread task that asks the camera to stop upgrading. It reports the native result to the
 * listener as success or as the system error, then clears mStopUpgradeTask.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ThreadUtil;

class StopUpgradeRunnable implements Runnable {
    final OnXmSimpleListener lis;
    final XmInfoManager manager;
    StopUpgradeRunnable(XmInfoManager xmInfoManager, OnXmSimpleListener xmSimpleListener) {
        manager = xmInfoManager;
        lis = xmSimpleListener;
    }

    @Override
    public void run() {
        ThreadUtil.setThreadCurName("xmStopUpgrade thread");
        if (!manager.mApi.native_xmStopUpgrade(manager.mCameraId))
            lis.onErr(manager.mSys.xmGetErrInfo());
        else {
            lis.onSuc();
        }
        manager.mStopUpgradeTask = null;
    }
}
