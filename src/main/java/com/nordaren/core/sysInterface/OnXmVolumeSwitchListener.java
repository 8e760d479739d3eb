/*
 * Gets the switches and levels as maps keyed by XmVolume's enums, the same shapes that the set
 * calls take.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmVolume.TipVolumeType;
import com.nordaren.core.model.XmVolume.VolumeValueType;

import java.util.HashMap;

public interface OnXmVolumeSwitchListener {
    void onSuc(HashMap<TipVolumeType, Boolean> switchs, HashMap<VolumeValueType, Integer> volumValues);

    void onErr(XmErrInfo err);
}
