package com.nordaren.core.model;

/**
 * The camera's alarm switch: state 1 is on, 0 off.
 */
public class XmAlarmInfo {
    private int mState;

    public XmAlarmInfo() {
    }

    public XmAlarmInfo(XmAlarmInfo other) {
        mState = other.mState;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }
}
