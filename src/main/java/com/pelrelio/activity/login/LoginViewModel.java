/*
 * Holds login-screen state. The two flags both return true as written, and the account stored by
 * onLoginSuccess stays null until that call.
 */
package com.pelrelio.activity.login;

import androidx.lifecycle.ViewModel;

import com.nordaren.core.model.XmAccount;

/**
 * 登录界面的状态：界面样式（带 QQ/微信登录的 QQ 系列界面）、是否需要同意隐私政策、登录成功的账号
 */
public class LoginViewModel extends ViewModel {
    public XmAccount mLoginedAccount;

    public boolean isQqFamily() {
        return true;
    }

    public boolean isPrivacyRequired() {
        return true;
    }

    public void onLoginSuccess(XmAccount account) {
        mLoginedAccount = account;
    }
}
