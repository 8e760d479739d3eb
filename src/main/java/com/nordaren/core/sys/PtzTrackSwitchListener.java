/*
 * After a preceding PTZ-track-switch operation succeeds, re-reads the switch state once for the
 * wrapped listener. A failure is passed straight to the listener without a re-read.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class PtzTrackSwitchListener implements OnXmSimpleListener {
    final OnXmListener lis;
    final XmInfoManager manager;
    PtzTrackSwitchListener(XmInfoManager xmInfoManager, OnXmListener xmListener) {
        manager = xmInfoManager;
        lis = xmListener;
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo){
        lis.onErr(xmErrInfo);
    }
    @Override
        public void onSuc(){

            manager.xmGetPTZTrackSwitchState_single(lis);

    }
}
