/*
 * Keeps four versions: CPU, kernel, upgrade and upgrade kernel. For each one it holds the whole
 * string and, in separate fields, the source, date and time parts. Every value arrives through its
 * own setter, and the class derives none of them from another. Getters exist only for the plain
 * version, the CPU date part, the kernel text, the numeric kernel version and the multi-stream
 * flag.
 */
package com.nordaren.core.model;

/**
 * A camera's firmware versions, parsed from the JSON the native layer gives. Each version string
 * reads source-date-time[-version].
 */
public class XmDeviceVersion {
    /**
     * The parts of the CPU version string. They are set separately and never split from
     * mCpuVersion here, so the code that fills this object must keep them in step with it.
     */
    private String mCpuVersionFormatStrSrc;
    private String mCpuVersionFormatStrDate;
    private String mCpuVersionFormatStrTime;
    /**
     * The plain version and the CPU version are separate fields, each with its own setter, and
     * neither is copied into the other.
     */
    private String mVersion;
    private String mCpuVersion;
    private String mKernelVersionFormatStrSrc;
    private String mKernelVersionFormatStrDate;
    private String mKernelVersionFormatStrTime;
    private String mKernelVersion;
    /**
     * The kernel version as an int, next to the text form in mKernelVersion. The two are set
     * independently, so they can disagree if only one is updated.
     */
    private int mDevKernelVersion;
    /**
     * The upgrade fields mirror the CPU and kernel groups: the whole string plus its source, date
     * and time parts, each set on its own.
     */
    private String mUpgradeVersionFormatStrSrc;
    private String mUpgradeVersionFormatStrDate;
    private String mUpgradeVersionFormatStrTime;
    private String mUpgradeVersion;
    private String mUpgradeKernelVersionFormatStrSrc;
    private String mUpgradeKernelVersionFormatStrDate;
    private String mUpgradeKernelVersionFormatStrTime;
    private String mUpgradeKernelVersion;
    /**
     * Kept as the raw string the setter received, with no parsing.
     */
    private String mNot_upgrade_version;
    /**
     * False until set, since a boolean field starts false.
     */
    private boolean mMultiStreamVersion;
    /**
     * The raw JSON the values were parsed from, kept as received.
     */
    private String mJsonStr;

    public void setCpuVersionFormatStrSrc(String v) {
        mCpuVersionFormatStrSrc = v;
    }

    public String getCpuVersionFormatStrDate() {
        return mCpuVersionFormatStrDate;
    }

    public void setCpuVersionFormatStrDate(String v) {
        mCpuVersionFormatStrDate = v;
    }

    public void setCpuVersionFormatStrTime(String v) {
        mCpuVersionFormatStrTime = v;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String v) {
        mVersion = v;
    }

    public void setCpuVersion(String v) {
        mCpuVersion = v;
    }

    public void setKernelVersionFormatStrSrc(String v) {
        mKernelVersionFormatStrSrc = v;
    }

    public void setKernelVersionFormatStrDate(String v) {
        mKernelVersionFormatStrDate = v;
    }

    public void setKernelVersionFormatStrTime(String v) {
        mKernelVersionFormatStrTime = v;
    }

    public String getKernelVersion() {
        return mKernelVersion;
    }

    public void setKernelVersion(String v) {
        mKernelVersion = v;
    }

    public int getDevKernelVersion() {
        return mDevKernelVersion;
    }

    public void setDevKernelVersion(int v) {
        mDevKernelVersion = v;
    }

    public void setUpgradeVersionFormatStrSrc(String v) {
        mUpgradeVersionFormatStrSrc = v;
    }

    public void setUpgradeVersionFormatStrDate(String v) {
        mUpgradeVersionFormatStrDate = v;
    }

    public void setUpgradeVersionFormatStrTime(String v) {
        mUpgradeVersionFormatStrTime = v;
    }

    public void setUpgradeVersion(String v) {
        mUpgradeVersion = v;
    }

    public void setUpgradeKernelVersionFormatStrSrc(String v) {
        mUpgradeKernelVersionFormatStrSrc = v;
    }

    public void setUpgradeKernelVersionFormatStrDate(String v) {
        mUpgradeKernelVersionFormatStrDate = v;
    }

    public void setUpgradeKernelVersionFormatStrTime(String v) {
        mUpgradeKernelVersionFormatStrTime = v;
    }

    public void setUpgradeKernelVersion(String v) {
        mUpgradeKernelVersion = v;
    }

    public void setNot_upgrade_version(String v) {
        mNot_upgrade_version = v;
    }

    public boolean isMultiStreamVersion() {
        return mMultiStreamVersion;
    }

    public void setMultiStreamVersion(boolean v) {
        mMultiStreamVersion = v;
    }

    public void setJsonStr(String v) {
        mJsonStr = v;
    }
}
