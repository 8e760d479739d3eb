/*
 * Holds credentials, ids and two flags. The constructor sets the credentials and ids, and setters
 * change only the local and demo flags. clone gives a copy whose fields change independently of
 * the session's object. toString leaves out the password and the token.
 */
package com.nordaren.core.model;

import java.io.Serializable;

/**
 * A logged-in account. Cloned for callers, so changes to a copy do not reach the session.
 */
public class XmAccount implements Serializable, Cloneable {
    private String mUsername;
    private String mPsw;
    private int mType;
    private int mId;
    private int mUserId;
    private String mToken;
    private long mMgrIp;
    private boolean mLocal;
    private boolean mDemo;

    public XmAccount(String username, String psw, int type, int id, int userId) {
        mUsername = username;
        mPsw = psw;
        mType = type;
        mId = id;
        mUserId = userId;
    }

    public String getmUsername() {
        return mUsername;
    }

    public String getmPsw() {
        return mPsw;
    }

    public int getmId() {
        return mId;
    }

    public int getmUserId() {
        return mUserId;
    }

    public String getmToken() {
        return mToken;
    }

    public long getmMgrIp() {
        return mMgrIp;
    }

    public boolean isLocal() {
        return mLocal;
    }

    public void setLocal(boolean local) {
        mLocal = local;
    }

    public boolean isDemo() {
        return mDemo;
    }

    public void setDemo(boolean demo) {
        mDemo = demo;
    }

    /**
     * Object.clone copies each field. Every field is a primitive or an immutable String, so the
     * copy shares nothing mutable. Cloneable is implemented, so the catch cannot run.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        // Leaves out the password and the token.
        return "XmAccount{username=" + mUsername + ", id=" + mId + ", userId=" + mUserId + ", local=" + mLocal + ", demo=" + mDemo + "}";
    }
}
