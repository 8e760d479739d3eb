/*
 * Worker-thread task that sends a new LED mode to the camera together with the currently cached
 * brightness. It then updates the cache, notifies cache listeners and the caller, and clears
 * mSetBrightModeTask.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ThreadUtil;

class SetBrightnessModeRunnable implements Runnable {
    final int mode;
    final OnXmSimpleListener lis;
    final XmInfoManager manager;
    SetBrightnessModeRunnable(XmInfoManager xmInfoManager, int ledMode, OnXmSimpleListener xmSimpleListener) {
        manager = xmInfoManager;
        mode = ledMode;
        lis = xmSimpleListener;
    }
    @Override
    public void run() {
        ThreadUtil.setThreadCurName("xmSetBrightnessMode thread");
        int ledmode = mode;
        // Only 0 and 1 are passed through; any other mode, for example 5, is sent as 1.
        if (mode != 1 && mode != 0) ledmode = 1;
        // With no cached brightness the value 0 is sent, and the mode is then not stored locally.
        if (!manager.mApi.native_xmCtrlBright(manager.mCameraId, manager.mLedBright == null ? 0 : manager.mLedBright.getValue(), ledmode)) {
            lis.onErr(manager.mSys.xmGetErrInfo());
        } else {
            if (manager.mLedBright != null) {
                manager.mLedBright.setMode(ledmode);
                manager.mAllConfigInfo.setLedMode(manager.mLedBright.getMode());
            }
            manager.notifyCacheStateChange(XmInfoCacheState.LedBright);
            lis.onSuc();
        }
        manager.mSetBrightModeTask = null;
    }
}
