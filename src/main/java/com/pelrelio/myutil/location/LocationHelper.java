/*
 * Finds the country synchronously and reports it through the listener before returning. It tries
 * the mobile network's country ISO code first, falls back to the device locale's country, and
 * upper-cases the result with Locale.US.
 */
package com.pelrelio.myutil.location;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.nordaren.utils.DeviceLocaleUtil;

import java.util.Locale;

/**
 * 定位所在的国家：取移动网络所在国家的代码，没有移动网络时取系统的地区
 */
public class LocationHelper {
    public interface LocationListener {
        /**
         * @param countryCode 大写的两位国家代码，如 "CN"；定位不到时为空
         */
        void onLocated(String countryCode);
    }

    public static void requestLocation(Activity activity, LocationListener listener) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // getNetworkCountryIso gives a lowercase code such as "cn", or an empty string when there
        // is no registered network.
        String country = tm == null ? null : tm.getNetworkCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = DeviceLocaleUtil.getCountryCode();
        }
        // Locale.US keeps the upper-casing independent of the device language; the listener runs
        // on the caller's thread.
        listener.onLocated(country.toUpperCase(Locale.US));
    }
}
