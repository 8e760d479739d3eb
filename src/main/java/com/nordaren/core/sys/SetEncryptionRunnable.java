/*
 * Applies encryption settings to the camera by passing the old password and a level-dependent
 * password. The settings are cached only after the native call succeeds.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class SetEncryptionRunnable implements Runnable {
    final XmEncryption encryption;
    final String newPsw;
    final XmAccount acc;
    final String oldpsw;
    final XmInfoManager manager;
    final OnXmSimpleListener lis;

    SetEncryptionRunnable(XmInfoManager xmInfoManager, String newPswForIpc, XmEncryption xmEncryption, XmAccount xmAccount, String oldPsw, OnXmSimpleListener xmSimpleListener) {
        manager = xmInfoManager;
        newPsw = newPswForIpc;
        encryption = xmEncryption;
        acc = xmAccount;
        oldpsw = oldPsw;
        lis = xmSimpleListener;
    }

    @Override
    public void run() {
        String pswLevel = newPsw;
        // At level 1 the account username, cut to its first six characters, replaces the supplied
        // new password. For example, "abcdefgh" gives "abcdef", and a name of six or fewer
        // characters is used whole.
        if (encryption.getLevel() == 1) {
            pswLevel = acc.getmUsername().length() <= 6 ? acc.getmUsername() : acc.getmUsername().substring(0, 6);
        }
        if (!manager.mApi.native_xmSetEncryption(manager.mCameraId, encryption, oldpsw, pswLevel)) {
            lis.onErr(manager.mSys.xmGetErrInfo());
        } else {
            manager.mAllConfigInfo.setEncryption(encryption);
            lis.onSuc();
        }
    }
}
