package com.pelrelio.activity.addDevice;

/**
 * 与 CountryCodeCallback 相同，比较的是查询时的本机服务器码
 */
public class CountryCodeQueryCallback extends CountryCodeCallback {
    public CountryCodeQueryCallback(AddDeviceUserTipClose activity) {
        // The reference server code is read once, at construction time.
        super(activity, CountryCodeHelper.getSystemServerCode());
    }
}
