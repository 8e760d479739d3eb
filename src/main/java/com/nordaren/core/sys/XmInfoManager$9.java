package com.nordaren.core.sys;

import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ThreadUtil;

class XmInfoManager$9 implements Runnable {

    final /* synthetic */ XmInfoManager this$0;
    final /* synthetic */ OnXmListener val$listener;

    XmInfoManager$9(XmInfoManager xmInfoManager, OnXmListener onXmListener) {
        this.this$0 = xmInfoManager;
        this.val$listener = onXmListener;
    }

    public void run() {
        ThreadUtil.setThreadCurName("xmGetWifi thread");
        XmWifi wifi = this.this$0.mApi.native_xmGetWifi(this.this$0.mCameraId);
        // A null result means failure.
        if (wifi == null) {
            this.val$listener.onErr(this.this$0.mSys.xmGetErrInfo());
        } else {
            // The cache is updated before onSuc, so the listener already sees the new Wi-Fi info
            // through mAllConfigInfo.
            this.this$0.mAllConfigInfo.setWifi(wifi);
            this.val$listener.onSuc(wifi);
        }
        this.this$0.mGetWifiTask = null;
    }
}
