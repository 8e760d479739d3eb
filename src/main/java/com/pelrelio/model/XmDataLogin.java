/*
 * Carries the login data for automatic login in one of two shapes, one per constructor.
 */
package com.pelrelio.model;

/**
 * 自动登录所需的登录信息：loginWay 0 为账号密码，11 为 QQ（account/password 为 openId/token）
 */
public class XmDataLogin {
    public int loginWay;
    public String account;
    public String password;
    public long mgrIp;
    public String imgHead;
    public String nickname;
    public String phone;

    /**
     * Password form: imgHead, nickname and phone stay null.
     */
    public XmDataLogin(int loginWay, String account, String password, long mgrIp) {
        this.loginWay = loginWay;
        this.account = account;
        this.password = password;
        this.mgrIp = mgrIp;
    }

    /**
     * Third-party form: the openId and token go into account and password, and mgrIp stays 0.
     */
    public XmDataLogin(int loginWay, String openId, String token, String imgHead, String nickname, String phone) {
        this.loginWay = loginWay;
        this.account = openId;
        this.password = token;
        this.imgHead = imgHead;
        this.nickname = nickname;
        this.phone = phone;
    }

    @Override
    public String toString() {
        // Leaves out the password, imgHead and phone.
        return "XmDataLogin{loginWay=" + loginWay + ", account=" + account + ", mgrIp=" + mgrIp
                + ", nickname=" + nickname + "}";
    }
}
