/*
 * Reads the TF card list from the device on a worker thread. The listener gets the list, or, when
 * the native call returns null, the last error from mSys.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ThreadUtil;

import java.util.List;

class XmInfoManager$12 implements Runnable {
    final XmInfoManager manager;
    final OnXmListener listener;

    XmInfoManager$12(XmInfoManager manager, OnXmListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    public void run() {
        ThreadUtil.setThreadCurName("xmGetTFCard thread");
        List<XmTFCard> cards = this.manager.mApi.native_xmGetTFCardInfo(this.manager.mCameraId);
        if(cards == null) {
            this.listener.onErr(this.manager.mSys.xmGetErrInfo());
        } else {
            // A successful read also sets the cached TF card entry in mAllConfigInfo to null. The
            // list is passed to the listener but not stored.
            this.manager.mAllConfigInfo.setTfCard(null);
            this.listener.onSuc(cards);
        }

        this.manager.mGetTFcardTask = null;
    }
}
