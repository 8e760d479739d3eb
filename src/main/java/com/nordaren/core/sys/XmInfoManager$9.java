/*
 * Fetches the camera's Wi-Fi settings through the native API on a worker thread.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ThreadUtil;

class XmInfoManager$9 implements Runnable {

    final XmInfoManager manager;
    final OnXmListener listener;

    XmInfoManager$9(XmInfoManager manager, OnXmListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    public void run() {
        ThreadUtil.setThreadCurName("xmGetWifi thread");
        XmWifi wifi = this.manager.mApi.native_xmGetWifi(this.manager.mCameraId);
        // A null result counts as failure; only a non-null XmWifi is stored in the manager's full
        // config before the listener receives it.
        if (wifi == null) {
            this.listener.onErr(this.manager.mSys.xmGetErrInfo());
        } else {
            this.manager.mAllConfigInfo.setWifi(wifi);
            this.listener.onSuc(wifi);
        }
        // The task slot is cleared on both paths.
        this.manager.mGetWifiTask = null;
    }
}
