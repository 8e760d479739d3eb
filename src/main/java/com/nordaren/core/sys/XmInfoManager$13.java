/*
 * Turns a completion callback into a time zone query. Success and failure both lead to
 * xmGetTimezoneType_single with the held listener, and the error passed to onErr is ignored.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class XmInfoManager$13 implements OnXmSimpleListener {
    final XmInfoManager manager;
    final OnXmListener listener;

    XmInfoManager$13(XmInfoManager manager, OnXmListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    public void onSuc() {
        this.manager.xmGetTimezoneType_single(this.listener);
    }

    public void onErr(XmErrInfo info) {
        this.manager.xmGetTimezoneType_single(this.listener);
    }
}
