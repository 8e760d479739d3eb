/*
 * Formats the camera's TF card on a worker thread and reports the outcome to one listener.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ThreadUtil;

class XmInfoManager$10 implements Runnable {
    final XmInfoManager manager;
    final OnXmSimpleListener listener;

    XmInfoManager$10(XmInfoManager manager, OnXmSimpleListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    public void run() {
        ThreadUtil.setThreadCurName("xmFormatTfCard thread");
        if(!this.manager.mApi.native_ipc_tfcardFormat(this.manager.mCameraId)) {
            this.listener.onErr(this.manager.mSys.xmGetErrInfo());
        } else {
            // After a successful format, the cached TF card entry is set to null before onSuc
            // runs. On failure the cached entry is kept.
            this.manager.mAllConfigInfo.setTfCard(null);
            this.listener.onSuc();
        }

        this.manager.mFormatTFcardTask = null;
    }
}
