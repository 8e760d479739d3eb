/*
 * Holds a single public int user id, readable and settable directly or through its getter and
 * setter.
 */
package com.pelrelio.model;

/**
 * 登录返回的附加信息
 */
public class XmLoginExtraInfo {
    public int userId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
