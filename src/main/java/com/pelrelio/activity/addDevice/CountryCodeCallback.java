/*
 * Final step of the locate-and-check chain. On success it stores the country's server code and
 * compares it with the server code it was given. It asks for relocation when they differ. On both
 * success and error it closes the loading indicator.
 */
package com.pelrelio.activity.addDevice;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * 查到国家的服务器码后保存它；与本机服务器码不同时提示必须重新定位
 */
public class CountryCodeCallback implements OnXmListener<String> {
    final AddDeviceUserTipClose mActivity;
    final String mSysServerCode;

    public CountryCodeCallback(AddDeviceUserTipClose activity, String sysServerCode) {
        mActivity = activity;
        mSysServerCode = sysServerCode;
    }

    @Override
    public void onSuc(String code) {
        mActivity.saveStringInSharedPreferences("keycountry2servecode", code);
        // The comparison uses the server code captured when this callback was built, not the one
        // current now.
        if (!code.equals(mSysServerCode)) {
            mActivity.showMustRelocateDialog();
        }
        mActivity.dismissLoading();
    }

    @Override
    public void onErr(XmErrInfo errInfo) {
        mActivity.dismissLoading();
    }
}
