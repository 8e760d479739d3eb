package com.nordaren.core.model;

/**
 * The language of the camera's voice prompts, one number.
 */
public class XmLanguage {
    private Integer mCtnType;

    public XmLanguage() {
    }

    public XmLanguage(Integer value) {
        mCtnType = value;
    }

    public Integer getCtnType() {
        return mCtnType;
    }

    public void setCtnType(Integer value) {
        mCtnType = value;
    }
}
