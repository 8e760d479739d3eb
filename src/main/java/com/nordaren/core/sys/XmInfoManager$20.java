/*
 * Reads the camera's install state as an Integer on a worker thread. A null result signals failure
 * and yields mSys's last error.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ThreadUtil;
import com.nordaren.utils.log.LogUtils;

class XmInfoManager$20 implements Runnable {
    final XmInfoManager manager;
    final OnXmListener listener;

    XmInfoManager$20(XmInfoManager manager, OnXmListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    public void run() {
        ThreadUtil.setThreadCurName("xmGetInstallState thread");
        Integer state = this.manager.mApi.native_xmGetInstallState(this.manager.mCameraId);
        if(state == null) {
            this.listener.onErr(this.manager.mSys.xmGetErrInfo());
        } else {
            LogUtils.e("InstallState", "---XmInstallState " + state);
            // The raw int is stored in mAllConfigInfo, and the same int is wrapped in a new
            // XmInstallState for the listener. The cache and the callback therefore carry the same
            // value, and the cache is written first.
            this.manager.mAllConfigInfo.setInstallState(state.intValue());
            this.listener.onSuc(new XmInstallState(state.intValue()));
        }

        this.manager.mGetInstallStateTask = null;
    }
}
