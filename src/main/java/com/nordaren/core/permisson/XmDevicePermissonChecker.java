/*
 * Restricts actions according to the device's owner type. A permission without a device passes, so
 * account-only requests go through unaffected. Owner type 1 blocks one list of setting and control
 * actions. Owner type 2 blocks that same list plus four more. Any other owner type allows
 * everything.
 */
package com.nordaren.core.permisson;

import com.nordaren.core.model.XmDevice;

public class XmDevicePermissonChecker extends AbsXmPermissonChecker {

    // 按设备的归属类型(mOwnerType)限制可执行的操作
    @Override
    protected boolean exec(XmPermission permsson) {
        XmDevice device = permsson.getDevice();
        // When no device is given, nothing is restricted here.
        if (device != null) {
            // Unlike the account checker, this list leaves out Account_AddDev, Account_ModifyPsw
            // and Ctrl_SearchRemoteFile, so those are never blocked by device ownership.
            if (device.getmOwnerType() == 1) {
                switch (permsson.getAction()) {
                    case Set_BreathLightState:
                    case Set_VolumeSwitch:
                    case Set_VolumeValue:
                    case Set_LanguageType:
                    case Set_TimezoneType:
                    case Set_InstallState:
                    case Set_ModifyDeviceName:
                    case Set_Brightness:
                    case Ctrl_Upgrade:
                    case Ctrl_DeleteDevice:
                    case Ctrl_Playback:
                    case Device_setActions:
                    case Device_ctrlActions:
                    case Ctrl_Share:
                    case Set_AlarmConfig:
                    case Ctrl_Reboot:
                    case Set_Encryption:
                        return false;
                }
            } else if (device.getmOwnerType() == 2) {
                switch (permsson.getAction()) {
                    case Set_BreathLightState:
                    case Set_VolumeSwitch:
                    case Set_VolumeValue:
                    case Set_LanguageType:
                    case Set_TimezoneType:
                    case Set_InstallState:
                    case Set_ModifyDeviceName:
                    case Set_Brightness:
                    case Ctrl_Upgrade:
                    case Ctrl_DeleteDevice:
                    case Ctrl_Playback:
                    case Device_setActions:
                    case Device_ctrlActions:
                    case Ctrl_Share:
                    case Set_AlarmConfig:
                    case Ctrl_Reboot:
                    case Set_Encryption:
                    case Ctrl_Talk:
                    case Ctrl_SwitchStream:
                    case Ctrl_360Union:
                    case Ctrl_calibrate:
                        return false;
                }
            }
        }
        return true;
    }
}
