/*
 * Turns a completion callback into a volume-state query. Success and failure both lead to
 * xmGetVolumeState_single with the held OnXmVolumeSwitchListener, and the error passed to onErr is
 * ignored.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmVolumeSwitchListener;

class XmInfoManager$2 implements OnXmSimpleListener {
    final XmInfoManager manager;
    final OnXmVolumeSwitchListener listener;

    XmInfoManager$2(XmInfoManager manager, OnXmVolumeSwitchListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    public void onSuc() {
        this.manager.xmGetVolumeState_single(this.listener);
    }

    public void onErr(XmErrInfo info) {
        this.manager.xmGetVolumeState_single(this.listener);
    }
}
