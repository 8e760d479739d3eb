/*
 * Names the actions passed to IXmSystem's permission checks: xmCheckAccountPermisstion for the
 * account and xmCheckPermisson for one camera id. Prefixes such as Set and Ctrl group them.
 */
package com.nordaren.core.model;

/**
 * Actions that the permission checkers allow or refuse.
 */
public enum XmPermissonAction {
    Set_BreathLightState, Set_VolumeSwitch, Set_VolumeValue, Set_LanguageType, Set_TimezoneType,
    Set_InstallState, Set_ModifyDeviceName, Set_Brightness, Ctrl_Upgrade, Ctrl_Talk,
    Ctrl_SwitchStream, Ctrl_Playback, Ctrl_DeleteDevice, Account_AddDev, Device_setActions,
    Device_ctrlActions, Ctrl_Share, Account_ModifyPsw, Set_AlarmConfig, Ctrl_SearchRemoteFile,
    Ctrl_360Union, Ctrl_Reboot, Ctrl_calibrate, Set_Encryption
}
