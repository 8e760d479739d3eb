/*
 * Sets the LED brightness on a worker thread. It clamps the requested value and sends it together
 * with the cached LED mode. On success it updates the caches and raises a LedBright cache-state
 * change before onSuc.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ThreadUtil;

class XmInfoManager$28 implements Runnable {
    final XmInfoManager manager;
    final int value;
    final OnXmSimpleListener listener;

    XmInfoManager$28(XmInfoManager manager, int value, OnXmSimpleListener listener) {
        this.manager = manager;
        this.value = value;
        this.listener = listener;
    }

    public void run() {
        ThreadUtil.setThreadCurName("xmSetBrightness thread");
        // clamp the brightness to 0..100
        int brightness = this.value;
        // For example, 150 is sent as 100, -5 is sent as 0, and 40 passes unchanged. Both checks
        // test the original value, not the adjusted one.
        if(this.value < 0) {
            brightness = 0;
        }

        if(this.value > 100) {
            brightness = 100;
        }

        // With no cached LedBright, the mode sent is 1. On success no cache field is updated in
        // that case, but the LedBright change is still raised.
        if(!this.manager.mApi.native_xmCtrlBright(this.manager.mCameraId, brightness, this.manager.mLedBright == null?1:this.manager.mLedBright.getMode())) {
            this.listener.onErr(this.manager.mSys.xmGetErrInfo());
        } else {
            if(this.manager.mLedBright != null) {
                this.manager.mLedBright.setValue(brightness);
                this.manager.mAllConfigInfo.setLedMode(this.manager.mLedBright.getMode());
                this.manager.mAllConfigInfo.setBrightness(brightness);
            }

            this.manager.notifyCacheStateChange(XmInfoCacheState.LedBright);
            this.listener.onSuc();
        }

        // This is cleared on both paths, after the listener has been called.
        this.manager.mSetBrightTask = null;
    }
}
