/*
 * Pushes a new language type to the device on a worker thread. The type is written into the cached
 * config, and a Language cache-state change is raised, only after the native call reports success.
 * A refused value therefore never reaches the cache.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ThreadUtil;

class XmInfoManager$18 implements Runnable {
    final XmInfoManager manager;
    final XmLanguage language;
    final OnXmSimpleListener listener;

    XmInfoManager$18(XmInfoManager manager, XmLanguage language, OnXmSimpleListener listener) {
        this.manager = manager;
        this.language = language;
        this.listener = listener;
    }

    public void run() {
        ThreadUtil.setThreadCurName("xmSetLanguageType thread");
        if(!this.manager.mApi.native_xmSetLangType(this.manager.mCameraId, this.language.getLangType())) {
            this.listener.onErr(this.manager.mSys.xmGetErrInfo());
        } else {
            this.manager.mAllConfigInfo.setLanguageType(this.language.getLangType());
            this.manager.notifyCacheStateChange(XmInfoCacheState.Language);
            this.listener.onSuc();
        }

        // This is cleared on both paths, after the listener has returned.
        this.manager.mSetLangTask = null;
    }
}
