/*
 * Turns the end of a preceding breath-light operation into a single re-read of the breath-light
 * state, which is delivered to the wrapped listener.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class BreathLightStateListener implements OnXmSimpleListener {
    final OnXmListener lis;
    final XmInfoManager manager;

    BreathLightStateListener(XmInfoManager xmInfoManager, OnXmListener xmListener) {
        manager = xmInfoManager;
        lis = xmListener;
    }

    /**
     * The incoming error is dropped, so this class passes on only what the re-read reports.
     */
    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        manager.xmGetBreathLightState_single(lis);
    }

    @Override
    public void onSuc() {
        manager.xmGetBreathLightState_single(lis);
    }
}
