/*
 * Writes an install state to the device on a worker thread, sending the value returned by
 * getmAngle. Once the device accepts it, that same value is stored in the cached config and an
 * InstallState cache-state change is raised before onSuc.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ThreadUtil;

class XmInfoManager$21 implements Runnable {
    final XmInfoManager manager;
    final XmInstallState installState;
    final OnXmSimpleListener listener;

    XmInfoManager$21(XmInfoManager manager, XmInstallState installState, OnXmSimpleListener listener) {
        this.manager = manager;
        this.installState = installState;
        this.listener = listener;
    }

    public void run() {
        ThreadUtil.setThreadCurName("xmSetInstallState thread");
        if(!this.manager.mApi.native_xmSetInstallState(this.manager.mCameraId, this.installState.getmAngle())) {
            // On failure nothing is cached and no change is raised. The listener gets mSys's last
            // error.
            this.listener.onErr(this.manager.mSys.xmGetErrInfo());
        } else {
            this.manager.mAllConfigInfo.setInstallState(this.installState.getmAngle());
            this.manager.notifyCacheStateChange(XmInfoCacheState.InstallState);
            this.listener.onSuc();
        }

        this.manager.mSetInstallStateTask = null;
    }
}
