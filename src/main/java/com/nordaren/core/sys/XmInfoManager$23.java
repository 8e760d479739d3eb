/*
 * Fetches motion parameters from the device on a worker thread. A null result counts as failure
 * and yields mSys's last error.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ThreadUtil;

class XmInfoManager$23 implements Runnable {
    final XmInfoManager manager;
    final OnXmListener listener;

    XmInfoManager$23(XmInfoManager manager, OnXmListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    public void run() {
        ThreadUtil.setThreadCurName("xmGetMotionParams thread");
        XmMotionParam param = this.manager.mApi.native_xmGetMotionParam(this.manager.mCameraId);
        if(param == null) {
            this.listener.onErr(this.manager.mSys.xmGetErrInfo());
        } else {
            // The result is stored in the cached config before onSuc runs, so a listener that
            // reads the cache already sees it.
            this.manager.mAllConfigInfo.setMotionParam(param);
            this.listener.onSuc(param);
        }

        this.manager.mGetMotionTask = null;
    }
}
