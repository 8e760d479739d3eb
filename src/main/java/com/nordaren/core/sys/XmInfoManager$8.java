/*
 * Runs the native calibration for the camera on a worker thread, always passing 0 as the second
 * argument, and reports success or the system's error info to the listener.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ThreadUtil;

class XmInfoManager$8 implements Runnable {

    final XmInfoManager manager;
    final OnXmSimpleListener listener;

    XmInfoManager$8(XmInfoManager manager, OnXmSimpleListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    public void run() {
        ThreadUtil.setThreadCurName("xmIpcCalibrate thread");
        if (this.manager.mApi.native_ipc_calibrate(this.manager.mCameraId, 0)) {
            this.listener.onSuc();
        } else {
            this.listener.onErr(this.manager.mSys.xmGetErrInfo());
        }
        // The calibrate task slot is cleared on both paths.
        this.manager.mCalibrateTask = null;
    }
}
