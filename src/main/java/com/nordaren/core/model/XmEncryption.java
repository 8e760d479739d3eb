package com.nordaren.core.model;

/**
 * How the camera's stream is protected and the user name of its credential. Type 1 changes
 * user name and password together.
 */
public class XmEncryption {
    public static final int Type_OldUsName_New_J = 1;

    private int mEncrypType;
    private String mUserName;

    public XmEncryption() {
    }

    public XmEncryption(XmEncryption other) {
        mEncrypType = other.mEncrypType;
        mUserName = other.mUserName;
    }

    public int getEncrypType() {
        return mEncrypType;
    }

    public void setEncrypType(int encrypType) {
        mEncrypType = encrypType;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }
}
