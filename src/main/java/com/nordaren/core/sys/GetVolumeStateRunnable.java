/*
 * Worker-thread task that fetches the camera's volume settings and splits them into the manager's
 * switch, volume-value and extra-switch maps. It caches the raw object, hands the first two maps
 * to the listener and clears mGetVolumeSwitchTask.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmVolume;
import com.nordaren.core.sysInterface.OnXmVolumeSwitchListener;
import com.nordaren.utils.ThreadUtil;

import java.util.HashMap;

class GetVolumeStateRunnable implements Runnable {
    final XmInfoManager manager;
    final OnXmVolumeSwitchListener lis;

    GetVolumeStateRunnable(XmInfoManager xmInfoManager, OnXmVolumeSwitchListener xmVolumeSwitchListener) {
        manager = xmInfoManager;
        lis = xmVolumeSwitchListener;
    }

    @Override
    public void run() {
        ThreadUtil.setThreadCurName("xmGetVolumeState thread");
        XmVolume v = manager.mApi.native_xmGetVolume(manager.mCameraId);
        if (v == null) {
            lis.onErr(manager.mSys.xmGetErrInfo());
        } else {
            // New maps replace the old ones rather than being cleared, so maps already handed to
            // earlier listeners are not changed by this refresh.
            manager.mSwitchs = new HashMap<>();
            manager.mVolumValues = new HashMap<>();
            manager.mExtraSwitchs = new HashMap<>();
            manager.formatVolumesToMap(manager.mSwitchs, manager.mVolumValues, manager.mExtraSwitchs, v);
            manager.mAllConfigInfo.setVolume(v);
            lis.onSuc(manager.mSwitchs, manager.mVolumValues);
        }
        manager.mGetVolumeSwitchTask = null;
    }
}
