/*
 * Stand-in for the camera SDK's credential-change structure (part of the Java face of its native
 * library, see XmSysApi.native_xmSetEncryptionInfo).
 */
package com.nordaren.core.sys;

public class XmPasswordEntry {
    String newUser;
    String userName;
    String newPwd;
    int modify;
    int devId;
    /** SHA-1 of the current password */
    public byte[] oldPswSha1 = new byte[20];
    /** SHA-1 of the new password when modify is 1 */
    public byte[] newPswSha = new byte[20];

    public void setNewUser(String newUser) {
        this.newUser = newUser;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }

    public void setModify(int modify) {
        this.modify = modify;
    }

    public void setDevId(int devId) {
        this.devId = devId;
    }
}
