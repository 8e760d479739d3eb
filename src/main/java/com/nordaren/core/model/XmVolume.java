/*
 * Carries one camera's tip-sound switches and levels as packed ints. Each enum constant owns one
 * bit: tip switches take bits 0 to 10, the follow-alarm extra takes bit 16, and the three level
 * types take bits 20 to 22. Any mix can therefore be ORed into options without two settings
 * sharing a bit.
 */
package com.nordaren.core.model;

/**
 * A camera's tip-sound switches and volume levels. Each switch is one bit of the values word;
 * options is the mask of the switch bits and level types that a set changes.
 */
public class XmVolume {

    /**
     * The i-th constant is 1 << i, from StreamType at 1 << 0 up to BreathLightState at 1 << 10 =
     * 1024.
     */
    public enum TipVolumeType {
        StreamType(1), Welcome(1 << 1), NetConnect(1 << 2), DingDong(1 << 3), SsidInput(1 << 4),
        PswErr(1 << 5), UpgradeStart(1 << 6), NetConnectErr(1 << 7), UpgradeSuc(1 << 8),
        DhcpErr(1 << 9), BreathLightState(1 << 10);

        public int mType;

        TipVolumeType(int type) {
            mType = type;
        }
    }

    /**
     * Kept at bit 16, clear of both the switch range and the level range.
     */
    public enum ExtraType {
        FollowAlarm(1 << 16);

        public int mType;

        ExtraType(int type) {
            mType = type;
        }
    }

    /**
     * For example, changing Welcome and the tip level in one set gives options (1 << 1) | (1 <<
     * 20) = 2 + 1048576 = 1048578.
     */
    public enum VolumeValueType {
        TipVolume(1 << 20), IntercomVolume(1 << 21), MicVolume(1 << 22);

        public int mType;

        VolumeValueType(int type) {
            mType = type;
        }
    }

    private int mValues;
    private int mOptions;
    private int mControl;
    private int mTipvolume;
    private int mMicvolume;
    private int mIntercomvolume;

    public int getValues() {
        return mValues;
    }

    public void setValues(int values) {
        mValues = values;
    }

    public int getOptions() {
        return mOptions;
    }

    public void setOptions(int options) {
        mOptions = options;
    }

    public void setControl(int control) {
        mControl = control;
    }

    public int getTipvolume() {
        return mTipvolume;
    }

    public void setTipvolume(int tipvolume) {
        mTipvolume = tipvolume;
    }

    public int getMicvolume() {
        return mMicvolume;
    }

    public void setMicvolume(int micvolume) {
        mMicvolume = micvolume;
    }

    public int getIntercomvolume() {
        return mIntercomvolume;
    }

    public void setIntercomvolume(int intercomvolume) {
        mIntercomvolume = intercomvolume;
    }
}
