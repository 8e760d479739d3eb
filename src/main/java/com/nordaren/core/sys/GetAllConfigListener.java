/*
 * Continues a config-loading chain. When the previous step succeeds, it requests the encryption
 * info once for the same listener; a failure is forwarded to the listener and logged with its
 * error code.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.log.LogUtils;

class GetAllConfigListener implements OnXmSimpleListener {
    final OnXmListener lis;
    final XmInfoManager manager;

    GetAllConfigListener(XmInfoManager xmInfoManager, OnXmListener xmListener) {
        manager = xmInfoManager;
        lis = xmListener;
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        lis.onErr(xmErrInfo);
        LogUtils.e("AllConfig", "==xmGetAllConfigInfo:" + xmErrInfo.errCode);
    }

    @Override
    public void onSuc() {
        manager.xmGetEncryptionInfo_single(lis);
    }
}
