/*
 * Adapts a volume-switch result for a plain listener. Errors pass straight through, and on success
 * only the BreathLightState entry of the switch map is handed on, so the volume-value map is
 * ignored.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmVolumeSwitchListener;

import java.util.HashMap;

class VolumeSwitchListener implements OnXmVolumeSwitchListener {
    final OnXmListener lis;
    final XmInfoManager manager;
    VolumeSwitchListener(XmInfoManager xmInfoManager, OnXmListener xmListener) {
        manager = xmInfoManager;
        lis = xmListener;
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        lis.onErr(xmErrInfo);
    }

    @Override
    public void onSuc(HashMap<XmVolume.TipVolumeType, Boolean> switchs, HashMap<XmVolume.VolumeValueType, Integer> volume) {
        // The listener receives null if the map holds no such entry.
        lis.onSuc(switchs.get(XmVolume.TipVolumeType.BreathLightState));
    }
}
