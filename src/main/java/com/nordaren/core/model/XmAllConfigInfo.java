/*
 * Holds one camera's settings as nullable references with getters and setters, and setAll replaces
 * the whole set at once. Setters store the objects as given, not copies. So a later change to an
 * XmVolume or list the caller passed in shows up here too.
 */
package com.nordaren.core.model;

import java.util.List;

/**
 * Every setting of one camera, as one all-config query returns it. A null field is not known.
 */
public class XmAllConfigInfo {
    private XmVolume mVolume;
    private XmWifi mWifi;
    private List<XmTFCard> mTfCard;
    /**
     * Boxed Integers, so null can mean not reported, distinct from 0.
     */
    private Integer mZoneType;
    private Integer mLanguageType;
    private Integer mInstallState;
    private XmMotionParam mMotionParam;
    private XmLedBright mLedBright;
    private XmAlarmInfo mAlarmSwitch;
    private XmEncryption mEncryption;

    /**
     * Copies every field of info; null clears them all.
     */
    public void setAll(XmAllConfigInfo info) {
        // A null argument becomes a fresh, all-null instance, so the copy below clears every field
        // instead of throwing.
        if (info == null) {
            info = new XmAllConfigInfo();
        }
        // Copies references, not contents. Afterwards both instances share the same setting
        // objects, so changing the XmWifi object inside info also changes what this instance sees.
        mVolume = info.mVolume;
        mWifi = info.mWifi;
        mTfCard = info.mTfCard;
        mZoneType = info.mZoneType;
        mLanguageType = info.mLanguageType;
        mInstallState = info.mInstallState;
        mMotionParam = info.mMotionParam;
        mLedBright = info.mLedBright;
        mAlarmSwitch = info.mAlarmSwitch;
        mEncryption = info.mEncryption;
    }

    public XmVolume getVolume() {
        return mVolume;
    }

    public void setVolume(XmVolume volume) {
        mVolume = volume;
    }

    public XmWifi getWifi() {
        return mWifi;
    }

    public void setWifi(XmWifi wifi) {
        mWifi = wifi;
    }

    public List<XmTFCard> getTfCard() {
        return mTfCard;
    }

    public void setTfCard(List<XmTFCard> tfCard) {
        mTfCard = tfCard;
    }

    public Integer getZoneType() {
        return mZoneType;
    }

    public void setZoneType(Integer zoneType) {
        mZoneType = zoneType;
    }

    public Integer getLanguageType() {
        return mLanguageType;
    }

    public void setLanguageType(Integer languageType) {
        mLanguageType = languageType;
    }

    public Integer getInstallState() {
        return mInstallState;
    }

    public void setInstallState(Integer installState) {
        mInstallState = installState;
    }

    public XmMotionParam getMotionParam() {
        return mMotionParam;
    }

    public void setMotionParam(XmMotionParam motionParam) {
        mMotionParam = motionParam;
    }

    public XmLedBright getLedBright() {
        return mLedBright;
    }

    public void setLedBright(XmLedBright ledBright) {
        mLedBright = ledBright;
    }

    public XmAlarmInfo getAlarmSwitch() {
        return mAlarmSwitch;
    }

    public void setAlarmSwitch(XmAlarmInfo alarmSwitch) {
        mAlarmSwitch = alarmSwitch;
    }

    public XmEncryption getEncryption() {
        return mEncryption;
    }

    public void setEncryption(XmEncryption encryption) {
        mEncryption = encryption;
    }
}
