/*
 * Turns a completion callback into an install-state query. Success and failure both lead to
 * xmGetInstallState_single with the held listener, and the error passed to onErr is ignored.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class XmInfoManager$19 implements OnXmSimpleListener {
    final XmInfoManager manager;
    final OnXmListener listener;

    XmInfoManager$19(XmInfoManager manager, OnXmListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    public void onSuc() {
        this.manager.xmGetInstallState_single(this.listener);
    }

    public void onErr(XmErrInfo info) {
        this.manager.xmGetInstallState_single(this.listener);
    }
}
