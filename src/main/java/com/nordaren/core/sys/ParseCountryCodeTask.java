/*
 * Resolves a country code to a server code in the background. It updates the network configuration
 * with the given context and country code, reads the derived server code and passes it to the
 * listener, or passes an empty XmErrInfo when none was found.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.text.TextUtils;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ThreadUtil;

/**
 * 解析国家码为服务器地址
 */
class ParseCountryCodeTask implements Runnable {
    private XmSystem xmSystem;
    private final Context context;
    private final String countryCode;
    private final OnXmListener listener;

    public ParseCountryCodeTask(XmSystem xmSystem, Context context, String countryCode, OnXmListener listener) {
        this.xmSystem = xmSystem;
        this.context = context;
        this.countryCode = countryCode;
        this.listener = listener;
    }

    @Override
    public void run() {
        ThreadUtil.setThreadCurName("xmParseCountryCodeToServerCode thread");
        xmSystem.mNetConfig.updateContext(context, countryCode);
        // Only the listener receives the result; XmSystem's server code, IP and semaphores are not
        // touched here.
        String serverCode = xmSystem.mNetConfig.getServerCode();
        xmSystem.mSysLogger.log("@xmParseCountryCodeToServerCode,countrycode:{} parse servercode:{}----", countryCode, serverCode);
        if (TextUtils.isEmpty(serverCode))
            listener.onErr(new XmErrInfo());
        else
            listener.onSuc(serverCode);
    }
}
