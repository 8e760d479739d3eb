/*
 * Reads and changes the settings of one camera, the one whose id was given to
 * IXmSystem.xmGetInfoManager. Every get and set call takes a listener for its result and also
 * returns a boolean of its own. Gets hand back model objects, and sets take them. Changes to
 * cached settings are signalled per XmInfoCacheState through OnCacheStateChangedListener. That
 * listener carries only the camera id, so it must read the new value with a get call.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmVolume.TipVolumeType;
import com.nordaren.core.model.XmVolume.VolumeValueType;
import com.nordaren.core.model.XmWifi;

import java.util.HashMap;
import java.util.List;

/**
 * The settings of one camera.
 */
public interface IXmInfoManager {
    void xmResetCacheStates();

    void xmResetCacheState(XmInfoCacheState state);

    /**
     * Its listener carries no values, only success or an error.
     */
    boolean xmGetAllConfigInfo(OnXmSimpleListener listener);

    /**
     * Register and unregister take the same pair of state and listener.
     */
    void xmRegisterCacheStateChangeListener(XmInfoCacheState state, OnCacheStateChangedListener listener);

    void xmUnregisterCacheStateChangeListener(XmInfoCacheState state, OnCacheStateChangedListener listener);

    /**
     * Reports the switches and the levels as two maps keyed by XmVolume's enums.
     */
    boolean xmGetVolumeState(OnXmVolumeSwitchListener listener);

    boolean xmGetBreathLightState(OnXmListener<Boolean> listener);

    boolean xmSetBreathLightState(OnXmSimpleListener listener, boolean isOn);

    /**
     * Single, map and combined forms follow; each key's enum bit marks which switch or level the
     * set touches.
     */
    boolean xmSetVolumeSwitch(OnXmSimpleListener listener, XmVolume.TipVolumeType type, boolean isOn);

    boolean xmSetVolumeSwitchAndValues(OnXmSimpleListener listener, HashMap<VolumeValueType, Integer> volumeValues, HashMap<TipVolumeType, Boolean> switchs);

    boolean xmSetVolumeSwitch(OnXmSimpleListener listener, HashMap<TipVolumeType, Boolean> switchs);

    boolean xmIpcReboot(OnXmSimpleListener listener);

    boolean xmIpcCalibrate(OnXmSimpleListener listener);

    boolean xmSetVolumeValues(OnXmSimpleListener listener, HashMap<VolumeValueType, Integer> volumeValues);

    boolean xmSetVolumeValue(OnXmSimpleListener listener, VolumeValueType type, int value);

    boolean xmGetWifi(OnXmListener<XmWifi> listener);

    boolean xmFormatTfCard(OnXmSimpleListener listener);

    /**
     * The listener gets one XmTFCard per card, each with its free size in MB.
     */
    boolean xmGetTFCard(OnXmListener<List<XmTFCard>> listener);

    boolean xmGetTimezoneType(OnXmListener<XmTimezone> listener);

    boolean xmSetTimezoneType(OnXmSimpleListener listener, XmTimezone timezone);

    boolean xmGetLanguage(OnXmListener<XmLanguage> listener);

    boolean xmSetLanguageType(OnXmSimpleListener listener, XmLanguage langType);

    boolean xmGetInstallState(OnXmListener<XmInstallState> listener);

    boolean xmSetInstallState(OnXmSimpleListener listener, XmInstallState state);

    boolean xmGetMotionParams(OnXmListener<XmMotionParam> listener);

    boolean xmSetMotionParams(OnXmSimpleListener listener, XmMotionParam param);

    boolean xmModifyDeviceName(String newName, OnXmSimpleListener listener);

    boolean xmGetBrightness(OnXmListener<XmLedBright> listener);

    /**
     * Brightness and its mode are set by separate calls, each taking a plain int.
     */
    boolean xmSetBrightness(int brightness, OnXmSimpleListener listener);

    boolean xmSetBrightnessMode(int mode, OnXmSimpleListener listener);

    boolean xmStartUpgrade(String filePath, OnXmSimpleListener listener);

    boolean xmStopUpgrade(OnXmSimpleListener listener);

    boolean xmDownloadAlarmPic(String localPath, String fileName, XmAlarm alarm, OnXmAlarmDownloadListener listener);

    boolean xmGetAlarmSwitchState(OnXmListener<XmAlarmInfo> listener);

    boolean xmSetAlarmSwitchState(XmAlarmInfo info, OnXmSimpleListener listener);

    boolean xmGetPTZTrackSwitchState(OnXmListener<Boolean> listener);

    boolean xmSetPTZTrackSSwitchState(boolean isOn, OnXmSimpleListener listener);

    boolean xmGetEncryptionInfo(OnXmListener<XmEncryption> listener);

    /**
     * Takes the new password and user name together with the XmEncryption to set.
     */
    boolean xmSetEncryptionInfo(XmEncryption encryption, String newPsw, String newUserName, OnXmSimpleListener listener);
}
