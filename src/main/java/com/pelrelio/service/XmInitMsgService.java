/*
 * Started service that initialises the SDK in two asynchronous steps: it maps the device's country
 * code (or "CN" when there is none) to a server code, then calls xmInit with that code. A failed
 * mapping, a failed init and a successful init all end in the shared listener, which logs and
 * stops this start request. START_NOT_STICKY keeps the system from restarting the service after it
 * is killed.
 */
package com.pelrelio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import app.puwell.util.log.LogUtil;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.DeviceLocaleUtil;

/**
 * 按手机所在国家/地区初始化 SDK，完成后结束
 */
public class XmInitMsgService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String countryCode = DeviceLocaleUtil.getCountryCode();
        if (TextUtils.isEmpty(countryCode)) {
            // This fallback means the SDK always receives a non-empty country code.
            countryCode = "CN";
        }
        LogUtil.i("[XmInitMsgService]xmInit countryCode:" + countryCode);
        final OnXmSimpleListener initListener = new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                LogUtil.i("[XmInitMsgService]xmInit onSuc");
                // stopSelf(startId) stops the service only if this is the latest start; a newer
                // start keeps it running until that start's own init finishes.
                stopSelf(startId);
            }

            @Override
            public void onErr(XmErrInfo info) {
                LogUtil.e("[XmInitMsgService]xmInit onErr:" + info);
                stopSelf(startId);
            }
        };
        // SDK 按服务器代码初始化：先由国家/地区代码得到服务器代码
        XmSystem.getInstance().xmParseCountryCodeToServerCode(getApplicationContext(), countryCode, new OnXmListener<String>() {
            @Override
            public void onSuc(String serverCode) {
                XmSystem.getInstance().xmInit(getApplicationContext(), serverCode, initListener);
            }

            @Override
            public void onErr(XmErrInfo info) {
                // A failed mapping reuses the init listener, so it is logged and the service stops
                // in the same way as a failed init.
                initListener.onErr(info);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
