/*
 * Fetches volume settings including the extra switches, then rebuilds the manager's three volume
 * maps and the cached volume. Only the FollowAlarm extra switch is reported to the listener.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmVolume;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.HashMap;

class GetVolumeWithExtraRunnable implements Runnable {
    final OnXmListener lis;
    final XmInfoManager manager;

    GetVolumeWithExtraRunnable(XmInfoManager xmInfoManager, OnXmListener xmListener) {
        manager = xmInfoManager;
        lis = xmListener;
    }

    @Override
    public void run() {
        XmVolume v = manager.mApi.native_ipc_getVolumeWithExtra(manager.mCameraId);
        if (v == null) {
            lis.onErr(manager.mSys.xmGetErrInfo());
            return;
        }
        manager.mSwitchs = new HashMap<>();
        manager.mVolumValues = new HashMap<>();
        manager.mExtraSwitchs = new HashMap<>();
        manager.formatVolumesToMap(manager.mSwitchs, manager.mVolumValues, manager.mExtraSwitchs, v);
        manager.mAllConfigInfo.setVolume(v);
        // The listener receives null if formatVolumesToMap put no FollowAlarm entry into the extra
        // map, since HashMap.get returns null for a missing key.
        lis.onSuc(manager.mExtraSwitchs.get(XmVolume.ExtraType.FollowAlarm));
    }
}
