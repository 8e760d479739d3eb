package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ThreadUtil;

/**
 * Reboots the camera on a worker thread. The listener gets onSuc, or onErr with the system's last
 * error.
 */
class XmInfoManager$7 implements Runnable {

    final /* synthetic */ XmInfoManager this$0;
    final /* synthetic */ OnXmSimpleListener val$listener;

    XmInfoManager$7(XmInfoManager xmInfoManager, OnXmSimpleListener onXmSimpleListener) {
        this.this$0 = xmInfoManager;
        this.val$listener = onXmSimpleListener;
    }

    public void run() {
        ThreadUtil.setThreadCurName("xmIpcReboot thread");
        if (this.this$0.mApi.native_ipc_reboot(this.this$0.mCameraId)) {
            this.val$listener.onSuc();
        } else {
            this.val$listener.onErr(this.this$0.mSys.xmGetErrInfo());
        }
        // Cleared after the listener returns, on either outcome.
        this.this$0.mRebootTask = null;
    }
}
