/*
 * Applies one volume and switch update for a camera on a worker thread. The optional tip switch,
 * extra switch and volume value maps are folded into a single XmVolume and sent through the native
 * API. On success, the same entries are copied into the manager's cached maps and a cache change
 * is announced. Either way, the listener hears the outcome and the manager's task slot is cleared.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmVolume.ExtraType;
import com.nordaren.core.model.XmVolume.TipVolumeType;
import com.nordaren.core.model.XmVolume.VolumeValueType;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ThreadUtil;

import java.util.HashMap;
import java.util.Map.Entry;

class XmInfoManager$6 implements Runnable {

    final XmInfoManager manager;
    /**
     * Any of the three request maps may be null, which leaves that group out of both the request
     * and the cache update.
     */
    final HashMap<ExtraType, Boolean> extraSwitchs;
    final OnXmSimpleListener listener;
    final HashMap<TipVolumeType, Boolean> switchs;
    final HashMap<VolumeValueType, Integer> values;

    XmInfoManager$6(XmInfoManager manager, HashMap<TipVolumeType, Boolean> switchs, HashMap<ExtraType, Boolean> extraSwitchs, HashMap<VolumeValueType, Integer> values, OnXmSimpleListener listener) {
        this.manager = manager;
        this.switchs = switchs;
        this.extraSwitchs = extraSwitchs;
        this.values = values;
        this.listener = listener;
    }

    public void run() {
        ThreadUtil.setThreadCurName("xmSetVolumeSwitch thread");
        XmVolume volume = new XmVolume();
        // Every field starts at zero, so a volume missing from values is sent as 0.
        volume.setControl(0);
        volume.setIntercomvolume(0);
        volume.setMicvolume(0);
        volume.setTipvolume(0);
        volume.setOptions(0);
        volume.setValues(0);
        // setflag marks which options are being changed, valueflag holds their on/off bits
        int setflag = 0;
        int valueflag = 0;
        if (this.switchs != null) {
            // Each switch adds its bit to setflag, and true sets or false clears that bit in
            // valueflag: one switch of mType 4 on and one of mType 8 off give setflag 12 and
            // valueflag 4.
            for (Entry<TipVolumeType, Boolean> entry : this.switchs.entrySet()) {
                setflag |= entry.getKey().mType;
                if (entry.getValue()) {
                    valueflag |= entry.getKey().mType;
                } else {
                    valueflag &= ~entry.getKey().mType;
                }
            }
        }
        if (this.extraSwitchs != null) {
            // Extra switch bits go into the same two masks as the tip switches.
            for (Entry<ExtraType, Boolean> entry : this.extraSwitchs.entrySet()) {
                setflag |= entry.getKey().mType;
                if (entry.getValue()) {
                    valueflag |= entry.getKey().mType;
                } else {
                    valueflag &= ~entry.getKey().mType;
                }
            }
        }
        if (this.values != null) {
            // A value entry marks its bit in setflag only; its number lands in the matching volume
            // field, and any other type is flagged without a value.
            for (Entry<VolumeValueType, Integer> entry : this.values.entrySet()) {
                VolumeValueType type = entry.getKey();
                int value = entry.getValue();
                setflag |= type.mType;
                if (type == VolumeValueType.TipVolume) {
                    volume.setTipvolume(value);
                } else if (type == VolumeValueType.IntercomVolume) {
                    volume.setIntercomvolume(value);
                } else if (type == VolumeValueType.MicVolume) {
                    volume.setMicvolume(value);
                }
            }
        }
        volume.setOptions(setflag);
        volume.setValues(valueflag);
        // Caches change only after the native call reports success. A cache map is updated only
        // when both it and the request map are non-null, and keys not in the request keep their
        // cached values.
        if (this.manager.mApi.native_xmSetVolume(this.manager.mCameraId, volume)) {
            if (!(this.manager.mSwitchs == null || this.switchs == null)) {
                for (Entry<TipVolumeType, Boolean> entry : this.switchs.entrySet()) {
                    this.manager.mSwitchs.put(entry.getKey(), entry.getValue());
                }
            }
            if (!(this.manager.mExtraSwitchs == null || this.extraSwitchs == null)) {
                for (Entry<ExtraType, Boolean> entry : this.extraSwitchs.entrySet()) {
                    this.manager.mExtraSwitchs.put(entry.getKey(), entry.getValue());
                }
            }
            if (!(this.manager.mVolumValues == null || this.values == null)) {
                for (Entry<VolumeValueType, Integer> entry : this.values.entrySet()) {
                    this.manager.mVolumValues.put(entry.getKey(), entry.getValue());
                }
            }
            this.manager.notifyCacheStateChange(XmInfoCacheState.VolumSwitchs);
            this.listener.onSuc();
        } else {
            this.listener.onErr(this.manager.mSys.xmGetErrInfo());
        }
        // Cleared after either callback, so the slot is free again whether the call succeeded or
        // failed.
        this.manager.mSetVolumeSwitchTask = null;
    }
}
