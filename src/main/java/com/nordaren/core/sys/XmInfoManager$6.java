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

/**
 * Worker that sends tip and extra switches plus volume values to the camera in one native call,
 * and copies them into the manager's caches only if it succeeds.
 */
class XmInfoManager$6 implements Runnable {

    final /* synthetic */ XmInfoManager this$0;
    final /* synthetic */ HashMap<ExtraType, Boolean> val$extraSwitchs;
    final /* synthetic */ OnXmSimpleListener val$listener;
    final /* synthetic */ HashMap<TipVolumeType, Boolean> val$switchs;
    final /* synthetic */ HashMap<VolumeValueType, Integer> val$values;

    XmInfoManager$6(XmInfoManager xmInfoManager, HashMap<TipVolumeType, Boolean> hashMap, HashMap<ExtraType, Boolean> hashMap2, HashMap<VolumeValueType, Integer> hashMap3, OnXmSimpleListener onXmSimpleListener) {
        this.this$0 = xmInfoManager;
        this.val$switchs = hashMap;
        this.val$extraSwitchs = hashMap2;
        this.val$values = hashMap3;
        this.val$listener = onXmSimpleListener;
    }

    public void run() {
        ThreadUtil.setThreadCurName("xmSetVolumeSwitch thread");
        XmVolume v = new XmVolume();
        // Every field starts at zero, so a volume missing from val$values is sent as 0.
        v.setControl(0);
        v.setIntercomvolume(0);
        v.setMicvolume(0);
        v.setTipvolume(0);
        v.setOptions(0);
        v.setValues(0);
        // setflag marks which options are being changed, valueflag holds their on/off bits
        int setflag = 0;
        int valueflag = 0;
        if (this.val$switchs != null) {
            for (Entry<TipVolumeType, Boolean> e : this.val$switchs.entrySet()) {
                // Example: entries with mType 0x1=true and 0x4=false give setflag 0x5 and
                // valueflag 0x1.
                setflag |= ((TipVolumeType) e.getKey()).mType;
                if (((Boolean) e.getValue()).booleanValue()) {
                    valueflag |= ((TipVolumeType) e.getKey()).mType;
                } else {
                    // Since valueflag starts at 0, this clear matters only when an earlier entry
                    // set the same bit. ExtraType entries run later, so they win on any shared
                    // bit.
                    valueflag &= ((TipVolumeType) e.getKey()).mType ^ (-1);
                }
            }
        }
        if (this.val$extraSwitchs != null) {
            for (Entry<ExtraType, Boolean> e2 : this.val$extraSwitchs.entrySet()) {
                setflag |= ((ExtraType) e2.getKey()).mType;
                if (((Boolean) e2.getValue()).booleanValue()) {
                    valueflag |= ((ExtraType) e2.getKey()).mType;
                } else {
                    valueflag &= ((ExtraType) e2.getKey()).mType ^ (-1);
                }
            }
        }
        if (this.val$values != null) {
            for (Entry<VolumeValueType, Integer> e3 : this.val$values.entrySet()) {
                VolumeValueType type = (VolumeValueType) e3.getKey();
                int value = ((Integer) e3.getValue()).intValue();
                // Value entries add to the option mask but never to valueflag. A type other than
                // the three below sets its flag but no field.
                setflag |= type.mType;
                if (type == VolumeValueType.TipVolume) {
                    v.setTipvolume(value);
                } else if (type == VolumeValueType.IntercomVolume) {
                    v.setIntercomvolume(value);
                } else if (type == VolumeValueType.MicVolume) {
                    v.setMicvolume(value);
                }
            }
        }
        v.setOptions(setflag);
        v.setValues(valueflag);
        // A failed call leaves the caches as they were. A null cache map is skipped.
        if (this.this$0.mApi.native_xmSetVolume(this.this$0.mCameraId, v)) {
            if (!(this.this$0.mSwitchs == null || this.val$switchs == null)) {
                for (Entry<TipVolumeType, Boolean> e22 : this.val$switchs.entrySet()) {
                    this.this$0.mSwitchs.put((TipVolumeType) e22.getKey(), (Boolean) e22.getValue());
                }
            }
            if (!(this.this$0.mExtraSwitchs == null || this.val$extraSwitchs == null)) {
                for (Entry<ExtraType, Boolean> e32 : this.val$extraSwitchs.entrySet()) {
                    this.this$0.mExtraSwitchs.put((ExtraType) e32.getKey(), (Boolean) e32.getValue());
                }
            }
            if (!(this.this$0.mVolumValues == null || this.val$values == null)) {
                for (Entry<VolumeValueType, Integer> e33 : this.val$values.entrySet()) {
                    this.this$0.mVolumValues.put((VolumeValueType) e33.getKey(), (Integer) e33.getValue());
                }
            }
            this.this$0.notifyCacheStateChange(XmInfoCacheState.VolumSwitchs);
            // The listener is called on both paths without a null check, so it must be non-null.
            this.val$listener.onSuc();
        } else {
            this.val$listener.onErr(this.this$0.mSys.xmGetErrInfo());
        }
        // Cleared after the listener returns, on success and failure alike.
        this.this$0.mSetVolumeSwitchTask = null;
    }
}
