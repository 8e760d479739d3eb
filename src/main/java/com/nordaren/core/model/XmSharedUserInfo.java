/*
 * One entry of IXmSystem.xmGetDeviceSharedUsers; its user id is the int that xmDeleteShareDevice
 * takes as toUserId.
 */
package com.nordaren.core.model;

/**
 * A user a camera is shared with.
 */
public class XmSharedUserInfo {
    private final int mUserId;
    private String mUsername;

    public XmSharedUserInfo(int userId, String username) {
        mUserId = userId;
        mUsername = username;
    }

    public int getUserId() {
        return mUserId;
    }

    public String getUsername() {
        return mUsername;
    }
}
