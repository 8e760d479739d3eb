/*
 * Handles both register and password reset. The get-code button requests a verification code for
 * the entered account; submit sends account, password and code to the reset call or the register
 * call, depending on tag. Every request reports through a ResultListener, and a null account in
 * that listener marks a code request. A successful submit returns result code 101 with the account
 * and password.
 */
package com.pelrelio.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastUtil;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

/**
 * 注册（tag 2）或忘记密码（tag 1）：获取验证码，再用验证码注册或重设密码；
 * 成功后以 101 返回账号与密码
 */
public class RegResetPswActivity extends BaseActivity {
    public static final int TAG_FORGET_PSW = 1;
    public static final int TAG_REGISTER = 2;

    public int mTag;
    public EditText mAccountEt;
    public EditText mCodeEt;
    public EditText mPasswordEt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_reset_psw);
        // A missing extra means register; only tag 1 switches to reset.
        mTag = getIntent().getIntExtra("tag", TAG_REGISTER);
        ((TextView) findViewById(R.id.tv_title)).setText(mTag == TAG_FORGET_PSW ? R.string.reset_password : R.string.register);
        mAccountEt = findViewById(R.id.et_account);
        mCodeEt = findViewById(R.id.et_verify_code);
        mPasswordEt = findViewById(R.id.et_password);
        bindClick(R.id.btn_get_code);
        bindClick(R.id.btn_submit);
    }

    @Override
    public void onClick(View v) {
        // The account is trimmed and lowercased before every request. The password is taken
        // exactly as typed, without trimming.
        final String account = mAccountEt.getText().toString().trim().toLowerCase();
        final String password = mPasswordEt.getText().toString();
        String code = mCodeEt.getText().toString().trim();
        if (v.getId() == R.id.btn_get_code) {
            if (account.isEmpty()) {
                return;
            }
            // No loading state is shown for a code request.
            pelrelioSystem.xmGetAccountManager().xmGetVerifycode(account, new ResultListener(null, null));
        } else if (v.getId() == R.id.btn_submit) {
            // Submit needs all three fields, with a password of at least six characters. For
            // example, "12345" sends nothing and shows no message.
            if (account.isEmpty() || code.isEmpty() || password.length() < 6) {
                return;
            }
            showLoading();
            if (mTag == TAG_FORGET_PSW) {
                pelrelioSystem.xmGetAccountManager().xmResetPswByVerifycode(account, password, code, new ResultListener(account, password));
            } else {
                pelrelioSystem.xmGetAccountManager().xmRegisterAccount(account, password, code, new ResultListener(account, password));
            }
        }
    }

    /**
     * account 为 null 时是获取验证码的结果，否则是注册/重设密码的结果
     */
    public class ResultListener implements OnXmSimpleListener {
        private final String mAccount;
        private final String mPassword;

        ResultListener(String account, String password) {
            mAccount = account;
            mPassword = password;
        }

        @Override
        public void onSuc() {
            // Moves result handling to the UI thread before it touches views or finishes the
            // screen.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    if (mAccount == null) {
                        ToastUtil.showToast(mActivity, R.string.verify_code_sent);
                        return;
                    }
                    // The caller gets the new credentials from these two extras under result code
                    // 101.
                    Intent data = new Intent();
                    data.putExtra("INTENT_KEY_STRING", mAccount);
                    data.putExtra("INTENT_KEY_REGISTER_SUC_PASSWORD", mPassword);
                    setResult(101, data);
                    finish();
                }
            });
        }

        @Override
        public void onErr(final XmErrInfo info) {
            dismissLoading();
            ToastUtil.showTextToast(mActivity, getString(R.string.operation_failed, (int) info.errCode));
        }
    }
}
