/*
 * The verify code asked for with xmGetVerifycode is the one that the register, reset and check
 * calls take. OnXmVerifyCodeTimeLimitListener reports the seconds left until another code may be
 * asked for.
 */
package com.nordaren.core.sysInterface;

/**
 * Account operations that need no login: verify codes, registering, resetting the password.
 */
public interface IXmAccountManager {
    boolean xmResetPswByOldPsw(String username, String psw, String oldPsw, OnXmSimpleListener listener);

    boolean xmResetPswByVerifycode(String username, String psw, String verifyCode, OnXmSimpleListener listener);

    void setOnVerifyCodeTimeLimitListener(OnXmVerifyCodeTimeLimitListener listener);

    boolean xmGetVerifycode(String username, OnXmSimpleListener listener);

    /**
     * Its listener adds separate callbacks for a missing code and a wrong code.
     */
    boolean xmCheckVerifyCode(String username, String verifyCode, OnCheckVerifyCodeListener listener);

    boolean xmCheckAccountExist(String username, OnXmListener<Boolean> listener);

    boolean xmRegisterAccount(String username, String psw, String verifyCode, OnXmSimpleListener listener);
}
