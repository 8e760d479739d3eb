/*
 * Reads the LED brightness setting from the device on a worker thread. A null result counts as
 * failure and yields mSys's last error.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ThreadUtil;

class XmInfoManager$27 implements Runnable {
    final XmInfoManager manager;
    final OnXmListener listener;

    XmInfoManager$27(XmInfoManager manager, OnXmListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    public void run() {
        ThreadUtil.setThreadCurName("xmGetBrightness thread");
        XmLedBright bright = this.manager.mApi.native_xmGetBrightness(this.manager.mCameraId);
        if(bright == null) {
            this.listener.onErr(this.manager.mSys.xmGetErrInfo());
        } else {
            // The returned object replaces mLedBright, and its mode and value are mirrored into
            // mAllConfigInfo. Both caches agree before the listener receives the same object.
            this.manager.mLedBright = bright;
            this.manager.mAllConfigInfo.setLedMode(this.manager.mLedBright.getMode());
            this.manager.mAllConfigInfo.setBrightness(this.manager.mLedBright.getValue());
            this.listener.onSuc(bright);
        }

        this.manager.mGetBrightTask = null;
    }
}
