package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ThreadUtil;

/**
 * Calibrates the camera on a worker thread. The listener gets onSuc, or onErr with the system's
 * last error.
 */
class XmInfoManager$8 implements Runnable {

    final /* synthetic */ XmInfoManager this$0;
    final /* synthetic */ OnXmSimpleListener val$listener;

    XmInfoManager$8(XmInfoManager xmInfoManager, OnXmSimpleListener onXmSimpleListener) {
        this.this$0 = xmInfoManager;
        this.val$listener = onXmSimpleListener;
    }

    public void run() {
        ThreadUtil.setThreadCurName("xmIpcCalibrate thread");
        if (this.this$0.mApi.native_ipc_calibrate(this.this$0.mCameraId, 0)) {
            this.val$listener.onSuc();
        } else {
            this.val$listener.onErr(this.this$0.mSys.xmGetErrInfo());
        }
        // Cleared after the listener returns, on either outcome.
        this.this$0.mCalibrateTask = null;
    }
}
