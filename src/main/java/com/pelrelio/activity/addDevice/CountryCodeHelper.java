/*
 * Thin wrappers over the SDK singleton: one reads the server code in use now, the other resolves a
 * country into its server code asynchronously.
 */
package com.pelrelio.activity.addDevice;

import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.pelrelio.base.PelrelioApplication;

/**
 * 服务器码：本机（SDK 当前使用）的，及按国家查询的
 */
public class CountryCodeHelper {
    public static String getSystemServerCode() {
        return XmSystem.getInstance().xmGetServerCode();
    }

    /**
     * 查询国家对应的服务器码，结果交给 listener
     */
    public static void queryServerCode(String country, OnXmListener<String> listener) {
        // The application instance is passed as context, so the query does not depend on any
        // activity.
        XmSystem.getInstance().xmParseCountryCodeToServerCode(PelrelioApplication.sInstance, country, listener);
    }
}
