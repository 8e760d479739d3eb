/*
 * Renames the device on a worker thread and reports the outcome to one listener. Success updates
 * no cached config field and raises no cache-state change. Failure passes mSys's last error.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ThreadUtil;

class XmInfoManager$25 implements Runnable {
    final XmInfoManager manager;
    final String name;
    final OnXmSimpleListener listener;

    XmInfoManager$25(XmInfoManager manager, String name, OnXmSimpleListener listener) {
        this.manager = manager;
        this.name = name;
        this.listener = listener;
    }

    public void run() {
        ThreadUtil.setThreadCurName("xmModifyDeviceName thread");
        if(!this.manager.mApi.native_xmModifyDevName(this.manager.mCameraId, this.name)) {
            this.listener.onErr(this.manager.mSys.xmGetErrInfo());
        } else {
            this.listener.onSuc();
        }

        // This is cleared on both paths, after the listener has been called.
        this.manager.mModifyTask = null;
    }
}
