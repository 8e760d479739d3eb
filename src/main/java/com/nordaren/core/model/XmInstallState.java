package com.nordaren.core.model;

/**
 * How the camera is mounted (its install state), one number.
 */
public class XmInstallState {
    private Integer mType;

    public XmInstallState() {
    }

    public XmInstallState(Integer value) {
        mType = value;
    }

    public Integer getType() {
        return mType;
    }

    public void setType(Integer value) {
        mType = value;
    }
}
