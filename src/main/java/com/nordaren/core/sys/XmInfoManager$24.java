/*
 * Sends caller-supplied motion parameters to the device on a worker thread and logs before and
 * after the blocking native call. Success caches the parameters, raises a MotionParam cache-state
 * change, and then calls onSuc. Failure reports mSys's last error and changes no cache.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ThreadUtil;
import com.nordaren.utils.log.LogUtils;

class XmInfoManager$24 implements Runnable {
    final XmInfoManager manager;
    final XmMotionParam param;
    final OnXmSimpleListener listener;

    XmInfoManager$24(XmInfoManager manager, XmMotionParam param, OnXmSimpleListener listener) {
        this.manager = manager;
        this.param = param;
        this.listener = listener;
    }

    public void run() {
        ThreadUtil.setThreadCurName("xmSetMotionParams thread");
        LogUtils.e("TestXmMotionParam", "--xmSetMotionParams run begin ");
        boolean success = this.manager.mApi.native_xmSetMotionParam(this.manager.mCameraId, this.param);
        LogUtils.e("TestXmMotionParam", "--xmSetMotionParams run after ");
        if(success) {
            // The cache is written only after the device reports success, so a rejected set leaves
            // the previous parameters in place.
            this.manager.mAllConfigInfo.setMotionParam(this.param);
            this.manager.notifyCacheStateChange(XmInfoCacheState.MotionParam);
            this.listener.onSuc();
        } else {
            this.listener.onErr(this.manager.mSys.xmGetErrInfo());
        }

        // This is cleared after the listener returns, on either path.
        this.manager.mSetMotionTask = null;
    }
}
