/*
 * First step of the chain. It takes the located country, stores it, and asks the SDK for that
 * country's server code. It passes the given server code on to a CountryCodeCallback, which makes
 * the comparison.
 */
package com.pelrelio.activity.addDevice;

import android.text.TextUtils;

import com.pelrelio.myutil.location.LocationHelper;

/**
 * 定位到国家后保存它，再查询它的服务器码
 */
public class LocationCallback implements LocationHelper.LocationListener {
    private final AddDeviceUserTipClose mActivity;
    private final String mSysServerCode;

    public LocationCallback(AddDeviceUserTipClose activity, String sysServerCode) {
        mActivity = activity;
        mSysServerCode = sysServerCode;
    }

    @Override
    public void onLocated(String countryCode) {
        // No country was found: the chain stops here, nothing is saved and only the loading
        // indicator closes.
        if (TextUtils.isEmpty(countryCode)) {
            mActivity.dismissLoading();
            return;
        }
        mActivity.saveStringInSharedPreferences("keyCountryPolitical", countryCode);
        // The server code captured at construction travels on, so the later comparison is against
        // that value.
        CountryCodeHelper.queryServerCode(countryCode, new CountryCodeCallback(mActivity, mSysServerCode));
    }
}
