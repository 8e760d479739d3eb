/*
 * Worker-thread task that reads the camera's alarm switch settings through the native API. On
 * success it caches them in the manager's config info, and it reports either the info or the
 * system error to the listener.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ThreadUtil;

class GetAlarmSwitchStateRunnable implements Runnable {
    final OnXmListener lis;

    final XmInfoManager manager;

    GetAlarmSwitchStateRunnable(XmInfoManager xmInfoManager, OnXmListener xmListener) {
        manager = xmInfoManager;
        lis = xmListener;
    }

    @Override
    public void run() {
        ThreadUtil.setThreadCurName("xmGetAlarmSwitchState thread");
        XmAlarmInfo info = manager.mApi.native_xmGetAlarmSwitch(manager.mCameraId);
        if (info == null) {
            lis.onErr(manager.mSys.xmGetErrInfo());
        } else {
            manager.mAllConfigInfo.setAlarmSwitch(info);
            lis.onSuc(info);
        }
        // Cleared after either outcome.
        manager.mGetAlarmSwitchTask = null;
    }
}
