/*
 * Asks the native API to reboot the camera on a worker thread, then passes the outcome to the
 * listener, with the system's error info on failure.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ThreadUtil;

class XmInfoManager$7 implements Runnable {

    final XmInfoManager manager;
    final OnXmSimpleListener listener;

    XmInfoManager$7(XmInfoManager manager, OnXmSimpleListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    public void run() {
        ThreadUtil.setThreadCurName("xmIpcReboot thread");
        if (this.manager.mApi.native_ipc_reboot(this.manager.mCameraId)) {
            this.listener.onSuc();
        } else {
            this.listener.onErr(this.manager.mSys.xmGetErrInfo());
        }
        // The reboot task slot is cleared on both paths.
        this.manager.mRebootTask = null;
    }
}
