/*
 * Reads the camera's encryption settings through the native API, stores them in the manager's
 * config cache and passes them to the listener. A null result reports the system error and leaves
 * the cache untouched.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.sysInterface.OnXmListener;

class GetEncryptionRunnable implements Runnable {
    final XmInfoManager manager;
    final OnXmListener lis;

    GetEncryptionRunnable(XmInfoManager xmInfoManager, OnXmListener xmListener) {
        manager = xmInfoManager;
        lis = xmListener;
    }

    @Override
    public void run() {
        XmEncryption encryption = manager.mApi.native_ipc_getEncryption(manager.mCameraId);
        if (encryption == null) {
            lis.onErr(manager.mSys.xmGetErrInfo());
            return;
        }
        manager.mAllConfigInfo.setEncryption(encryption);
        lis.onSuc(encryption);
    }
}
