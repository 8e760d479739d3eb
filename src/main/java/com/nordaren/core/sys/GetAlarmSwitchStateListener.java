/*
 * Turns the end of a preceding alarm-switch operation into a single re-read of the alarm switch
 * state, which is reported to the wrapped listener.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class GetAlarmSwitchStateListener implements OnXmSimpleListener {
    final OnXmListener lis;
    final XmInfoManager manager;
    GetAlarmSwitchStateListener(XmInfoManager xmInfoManager, OnXmListener xmListener) {
        manager = xmInfoManager;
        lis = xmListener;
    }

    /**
     * The incoming error is dropped, and the listener gets the outcome of the re-read instead.
     */
    @Override
    public void onErr(XmErrInfo xmErrInfo){
        manager.xmGetAlarmSwitchState_single(lis);
    }
    @Override
    public void onSuc(){
        manager.xmGetAlarmSwitchState_single(lis);
    }
}
