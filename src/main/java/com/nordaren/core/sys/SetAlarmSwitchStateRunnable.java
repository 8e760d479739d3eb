/*
 * Worker-thread task that writes the alarm switch settings to the camera after first making sure
 * the TF card list is known. A nonzero state is rejected when there is no card. On success the new
 * settings are cached, cache listeners are notified and the caller is told; every exit clears
 * mSetAlarmSwitchTask.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ThreadUtil;

import java.util.List;

class SetAlarmSwitchStateRunnable implements Runnable {
    final OnXmSimpleListener lis;
    final XmAlarmInfo state;
    final XmInfoManager manager;

    SetAlarmSwitchStateRunnable(XmInfoManager xmInfoManager, OnXmSimpleListener xmSimpleListener, XmAlarmInfo xmAlarmInfo) {
        manager = xmInfoManager;
        this.lis = xmSimpleListener;
        this.state = xmAlarmInfo;
    }

    @Override
    public void run() {
        ThreadUtil.setThreadCurName("xmSetAlarmSwitchState thread");
        // Uses the cached TF card list when there is one, and queries the camera only when the
        // cache is null.
        List<XmTFCard> tfList = manager.mAllConfigInfo.getTfCard() == null ?
                manager.mApi.native_xmGetTFCardInfo(manager.mCameraId) : manager.mAllConfigInfo.getTfCard();
        if (tfList == null) {
            lis.onErr(manager.mSys.xmGetErrInfo());
            manager.mSetAlarmSwitchTask = null;
        } else {
            manager.mAllConfigInfo.setTfCard(tfList);
            // An empty list means no card, so only a state of 0 may be written; any other state
            // fails with a fixed error.
            if (tfList.size() == 0 && state.getState() != 0) {
                lis.onErr(new XmErrInfo(136L, 600013L, "ipc have no tfcard"));
                manager.mSetAlarmSwitchTask = null;
                return;
            }

            if (!manager.mApi.native_xmSetAlarmSwitch(manager.mCameraId, state)) {
                lis.onErr(manager.mSys.xmGetErrInfo());
                manager.mSetAlarmSwitchTask = null;
            } else {
                manager.mAllConfigInfo.setAlarmSwitch(state);
                manager.notifyCacheStateChange(XmInfoCacheState.AlarmSwitch);
                lis.onSuc();
                manager.mSetAlarmSwitchTask = null;
            }
        }

    }
}
