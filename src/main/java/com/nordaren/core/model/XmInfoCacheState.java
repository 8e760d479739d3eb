package com.nordaren.core.model;

/**
 * The cached settings of one camera that XmInfoManager can reset and report changes of.
 */
public enum XmInfoCacheState {
    VolumSwitchs, VolumValues, InstallState, WifiInfo, Language, Timezone, TfCardInfo, LedBright,
    AlarmSwitch, MotionParam, Encryption, ALL
}
