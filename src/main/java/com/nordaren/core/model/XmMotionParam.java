/*
 * Holds two ints, and the copy constructor copies both. An edited copy therefore leaves the
 * original unchanged.
 */
package com.nordaren.core.model;

/**
 * Motion detection: whether it is on and how sensitive it is.
 */
public class XmMotionParam {
    private int mEnable;
    private int mSensitivity;

    public XmMotionParam() {
    }

    /**
     * A null argument throws NullPointerException.
     */
    public XmMotionParam(XmMotionParam other) {
        mEnable = other.mEnable;
        mSensitivity = other.mSensitivity;
    }

    public int getEnable() {
        return mEnable;
    }

    public void setEnable(int enable) {
        mEnable = enable;
    }

    public int getSensitivity() {
        return mSensitivity;
    }

    public void setSensitivity(int sensitivity) {
        mSensitivity = sensitivity;
    }
}
