/*
 * Queries the device's language type on a worker thread. A null from the native call means failure
 * and yields mSys's last error.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ThreadUtil;

class XmInfoManager$17 implements Runnable {
    final XmInfoManager manager;
    final OnXmListener listener;

    XmInfoManager$17(XmInfoManager manager, OnXmListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    public void run() {
        ThreadUtil.setThreadCurName("xmGetLanguage thread");
        XmLanguage language = this.manager.mApi.native_xmGetLangType(this.manager.mCameraId);
        if(language == null) {
            this.listener.onErr(this.manager.mSys.xmGetErrInfo());
        } else {
            // Only the language type is copied into the cached config, and this happens before the
            // listener receives the full XmLanguage object, so a listener that reads the cache
            // sees the new value.
            this.manager.mAllConfigInfo.setLanguageType(language.getLangType());
            this.listener.onSuc(language);
        }

        this.manager.mGetLanguageTask = null;
    }
}
