/*
 * Shows, as plain padded text, the SDK's server code, the manager IP and the saved login country.
 */
package com.pelrelio.activity.test;

import android.os.Bundle;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

/**
 * IP 检测工具：显示 SDK 当前使用的服务器
 */
public class CheckIpTestActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        // Each value fills a format resource; a missing saved country shows as empty.
        text.setText(getString(R.string.server_code, pelrelioSystem.xmGetServerCode()) + "\n"
                + getString(R.string.mgr_ip, pelrelioSystem.xmGetMgrIp()) + "\n"
                + getString(R.string.login_country, getStringFromSP("curkeyCountryPolitical", "")));
        setContentView(text);
    }
}
