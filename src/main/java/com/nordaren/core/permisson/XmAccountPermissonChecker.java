/*
 * Denies a fixed list of setting and control actions when the account is a demo account. Non-demo
 * accounts, and any action not listed, pass.
 */
package com.nordaren.core.permisson;

import com.nordaren.core.model.XmAccount;

public class XmAccountPermissonChecker extends AbsXmPermissonChecker {

    @Override
    protected boolean exec(XmPermission permsson) {
        // Unlike the device checker, this reads the account without a null check, so every
        // XmPermission that reaches it must carry an account. For demo accounts the action must
        // also be non-null, because a switch on null throws.
        XmAccount account = permsson.getAccout();
        if(account.isDemo()) {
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
                case Ctrl_Talk:
                case Ctrl_SwitchStream:
                case Ctrl_Playback:
                case Ctrl_DeleteDevice:
                case Account_AddDev:
                case Device_setActions:
                case Device_ctrlActions:
                case Ctrl_Share:
                case Account_ModifyPsw:
                case Set_AlarmConfig:
                case Ctrl_SearchRemoteFile:
                case Ctrl_360Union:
                case Ctrl_Reboot:
                case Ctrl_calibrate:
                case Set_Encryption:
                    return false;
            }
        }

        // Unlisted actions fall out of the switch to here. Ctrl_Talk, for example, is denied for a
        // demo account.
        return true;
    }
}
