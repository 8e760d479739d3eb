/*
 * Holds a camera's identity, owner type, server location and LAN address as mutable fields.
 * deepClone copies the device through Java serialization. The copy therefore shares no objects
 * with the original, including its XmAccount, which is Serializable too.
 */
package com.nordaren.core.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A camera of the account (or found on the local network). Owner type 0 is the owner's own
 * camera; 1 and 2 are cameras shared with the account.
 */
public class XmDevice implements Serializable {
    /**
     * The numeric id that delete events use to name a camera.
     */
    private int mCameraId;
    private String mUuid;
    private String mName;
    private XmAccount mAccount;
    private String mServerCode;
    private String mLastIP;
    /**
     * The model parameter string. XmFeatureChecker looks it up in the device type map, and a null
     * value makes every feature check return false.
     */
    private String mDevPara;
    private int mDevType;
    private int mOwnerType;
    /**
     * Kept as a long, unlike mLastIP and mIpcIp, which are text.
     */
    private long mMgrIp;
    private String mIpcIp;
    private int mIpcTcpPort;
    private String mIpcGateWay;

    /**
     * Leaves every field at 0 or null for the setters to fill.
     */
    public XmDevice() {
    }

    public XmDevice(int cameraId, String uuid, String name, int ownerType) {
        mCameraId = cameraId;
        mUuid = uuid;
        mName = name;
        mOwnerType = ownerType;
    }

    public int getmCameraId() {
        return mCameraId;
    }

    public void setmCameraId(int cameraId) {
        mCameraId = cameraId;
    }

    public String getmUuid() {
        return mUuid;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String name) {
        mName = name;
    }

    public XmAccount getmAccount() {
        return mAccount;
    }

    public void setmAccount(XmAccount account) {
        mAccount = account;
    }

    public String getmServerCode() {
        return mServerCode;
    }

    public void setmServerCode(String serverCode) {
        mServerCode = serverCode;
    }

    public String getLastIP() {
        return mLastIP;
    }

    public void setLastIP(String lastIP) {
        mLastIP = lastIP;
    }

    public String getmDevPara() {
        return mDevPara;
    }

    public void setmDevPara(String devPara) {
        mDevPara = devPara;
    }

    public int getmDevType() {
        return mDevType;
    }

    public void setmDevType(int devType) {
        mDevType = devType;
    }

    public int getmOwnerType() {
        return mOwnerType;
    }

    public void setmOwnerType(int ownerType) {
        mOwnerType = ownerType;
    }

    public long getmMgrIp() {
        return mMgrIp;
    }

    public void setmMgrIp(long mgrIp) {
        mMgrIp = mgrIp;
    }

    public String getmIpcIp() {
        return mIpcIp;
    }

    public void setmIpcIp(String ipcIp) {
        mIpcIp = ipcIp;
    }

    public int getmIpcTcpPort() {
        return mIpcTcpPort;
    }

    public void setmIpcTcpPort(int ipcTcpPort) {
        mIpcTcpPort = ipcTcpPort;
    }

    public String getmIpcGateWay() {
        return mIpcGateWay;
    }

    public void setmIpcGateWay(String ipcGateWay) {
        mIpcGateWay = ipcGateWay;
    }

    /**
     * Writes the whole object graph to an in-memory byte array and reads it back as a new graph.
     * If any field cannot be serialized, the method prints the stack trace and returns null, so
     * callers must check the result for null.
     */
    public XmDevice deepClone() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            new ObjectOutputStream(bos).writeObject(this);
            return (XmDevice) new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
