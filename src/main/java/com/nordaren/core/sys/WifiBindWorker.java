/*
 * Binds a new camera over Wi-Fi by broadcasting the chosen SSID and password along with the
 * phone's network and account details. beginWork builds one XmBroadcastInfo and starts the cycle
 * broadcast, the voice broadcast or both, depending on the link type. It then runs an SSID-based
 * uuid search and registers an IPC status listener, and both paths hand what they find to the
 * performer's startBind. pauseWork, continueWork and exitSendWork repeat the same link-type
 * checks, so they touch only the broadcasts that were started.
 */
package com.nordaren.core.sys;

import android.content.Context;

import com.xm.logger_lib.a_2;
import com.xm.logger_lib.b_2;
import com.xm.logger_lib.c;
import com.nordaren.core.global.XmConfig;
import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAppType;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLinkType;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.NetUtil;

import java.util.Locale;

public class WifiBindWorker implements IBindWorker {
    private IXmBinder mBinder;
    IBindPerformer mBm;
    private Context mContext;
    IXmLogger mLogger;
    private String mSsid;
    private String mPsw;
    private IXmSystem mSys;
    private XmLinkType mLinkType;

    WifiBindWorker(String ssid, String psw, XmLinkType linktype, IBindPerformer bm, Context context, IXmBinder binder, IXmSystem sys, IXmLogger logger) {
        this.mSsid = ssid;
        this.mPsw = psw;
        mBm = bm;
        // Holding the application context keeps a passed Activity from being retained by this
        // worker.
        mContext = context.getApplicationContext();
        mBinder = binder;
        mSys = sys;
        mLogger = logger;
        mLinkType = linktype;
    }

    @Override
    public boolean beginWork() {
        NetUtil objNetUtil = new NetUtil(mContext);
        String ssid_type = objNetUtil.getCurWifiCapability();
        // A missing gateway becomes an empty string, so the broadcast info never carries null
        // there.
        String xmgateway = objNetUtil.getGateWay() == null ? "" : objNetUtil.getGateWay();
        XmAccount curAccount = mSys.xmGetCurAccount();
        long mgrIp = 0, userId = 0;
        // A null or demo account sends 0 for both manager IP and user id; only a real account
        // contributes its own values.
        if (curAccount == null) {
            mgrIp = 0;
            userId = 0;
        } else {
            if (curAccount.isDemo()) {
                mgrIp = 0;
                userId = 0;
            } else {
                mgrIp = curAccount.getmMgrIp();
                userId = curAccount.getmUserId();
            }
        }
        String serverAddr = mSys.xmGetServerCode();
        String curCountry = mSys.xmGetUserLoginCountry();
        String language = "en";
        Locale locale = mContext.getResources().getConfiguration().locale;
        String currentLanguage = locale.getLanguage();
        // Only these four codes pass through and any other locale falls back to "en": "pt" stays
        // "pt", while "de" becomes "en".
        String[] languageBuff = {"zh", "ja", "pt", "en"};
        for (int i = 0; i < languageBuff.length; i++) {
            if (currentLanguage.trim().equals(languageBuff[i])) {
                language = languageBuff[i];
            }
        }

        // mSsid and mPsw fill the first and third arguments. The second is the SSID that
        // NetUtil.getOriginSSID reports for the phone.
        XmSysDataDef.XmBroadcastInfo data = new XmSysDataDef.XmBroadcastInfo(mSsid, objNetUtil.getOriginSSID(), mPsw, ssid_type, "s", xmgateway, mgrIp, serverAddr,
                language, userId, objNetUtil.getWifiBSSIDArr());
        // lengthOffset is set to 100 only for the BoYun app type; every other app type keeps the
        // value left by the constructor.
        if(XmConfig.AppTypeId == XmAppType.BoYun.value){
            data.lengthOffset = 100;
        }
        // the Wi-Fi password is masked in logs
        mLogger.log("xmStartCycleBroadCat-info- ssid:{}  psw:{} mgrIp:{} data:{}keytype:{} language:{} phoneIp:{}serverAddr:{} userid:{} mac:{} ", data.ssid, "***", data.mgrIp, data.data, data.keytype, data.language, data.phoneIp, data.serverAddr, data.userid, new String(data.macAddr));
        c.c(a_2.AddDev, new b_2("ssid", data.ssid), new b_2("psw", "***"), new b_2("wifimac", new String(data.macAddr)),
                new b_2("mgrIp", "" + data.mgrIp), new b_2("serveraddr", data.serverAddr), new b_2("username", ""),
                new b_2("userid", "" + data.userid), new b_2("location", curCountry));
        // The link type picks the broadcasts: MixLink starts both, SmartLink only the cycle one
        // and VoiceLink only the voice one. Any other value starts neither, yet the SSID search
        // below still runs.
        if (mLinkType == XmLinkType.MixLink || mLinkType == XmLinkType.SmartLink) {
            mBinder.xmStartCycleBroadcast(data);
        }
        if (mLinkType == XmLinkType.MixLink || mLinkType == XmLinkType.VoiceLink) {
            mBinder.xmStartVoiceBroadCast(data);
        }
        mLogger.log("---xmStartGetUuidBySsid run begin---");
        // Search errors reach the empty onErr, so only a found uuid reaches the performer.
        mBinder.xmStartGetUuidBySsid(data, new OnXmListener<String>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
            }

            @Override
            public void onSuc(String uuid) {
                mLogger.log("@xmStartGetUuidBySsid----searched uuid:{} -----", uuid);
                mBm.startBind(uuid);
                c.c(a_2.AddDev, new b_2("searchedUUID", uuid));
            }
        });

        // Status 1 calls startBind with the mac, a second route besides the uuid search. Statuses
        // 0 and 2 are only logged, and other values are ignored.
        mBinder.xmRegisterIPCStatusListener(new XmSysDataDef.XmIPCStatusCallback() {
            @Override
            public void onGetIPCStatus(XmSysDataDef.XmIPCStatus xmIPCStatus) {
                switch (xmIPCStatus.status) {
                    case 0:

                        mLogger.log("--IPCStatus-ConnectWifiSuc");
                        break;
                    case 1:
                        mLogger.log("--IPCStatus-ConnectMgrSuc mac:{}", xmIPCStatus.mac);
                        mBm.startBind(xmIPCStatus.mac);
                        break;
                    case 2:
                        mLogger.log("--IPCStatus-ConnectMgrFai");
                        break;
                }
            }
        });

        // Returns true without checking any of the binder's boolean results.
        return true;
    }

    @Override
    public boolean pauseWork() {
        if (mLinkType == XmLinkType.MixLink || mLinkType == XmLinkType.SmartLink) {
            mBinder.xmPauseCycleBroadcast(true);
        }
        if (mLinkType == XmLinkType.MixLink || mLinkType == XmLinkType.VoiceLink) {
            mBinder.xmSetPauseVoiceBroadCast(true);
        }
        // beginWork always starts the SSID search, so it is paused whatever the link type.
        mBinder.xmSetPauseGetUuidBySsid(true);
        return true;
    }

    @Override
    public boolean continueWork() {
        // Resumes voice before cycle, the reverse of pauseWork's order.
        if (mLinkType == XmLinkType.MixLink || mLinkType == XmLinkType.VoiceLink) {
            mBinder.xmSetPauseVoiceBroadCast(false);
        }
        if (mLinkType == XmLinkType.MixLink || mLinkType == XmLinkType.SmartLink) {
            mBinder.xmPauseCycleBroadcast(false);
        }
        mBinder.xmSetPauseGetUuidBySsid(false);
        return true;
    }

    @Override
    public boolean exitSendWork() {
        if (mLinkType == XmLinkType.MixLink || mLinkType == XmLinkType.VoiceLink) {
            // The exit listener is empty, so this returns without waiting for onEnd.
            mBinder.xmExitVoiceBroadCast(new IXmBinder.OnXmVoicePlayExitListener() {
                @Override
                public void onEnd() {
                }
            });
        }
        if (mLinkType == XmLinkType.MixLink || mLinkType == XmLinkType.SmartLink) {
            mBinder.xmExitCycleBroadcast();
        }
        return true;
    }


    @Override
    public boolean exitSearchWork() {
        // Unlike exitSendWork, search teardown ignores the link type. Unregistering also stops
        // status-1 macs from reaching startBind.
        mBinder.xmExitGetUuidBySsid();
        mBinder.xmUnRegisterIPCStatusListener();
        return true;
    }

}
