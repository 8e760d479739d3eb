/*
 * Binds a camera already on the local network, given its mac and IP. beginWork gathers the phone's
 * Wi-Fi and account details into one XmBroadcastInfo, then starts three things on the binder: a
 * uuid search by LAN key, an IPC status listener and the LAN bind itself. Found uuids and status-1
 * macs go to the performer's startBind, and LAN bind errors go to performErr. The two exit methods
 * each stop the LAN bind before tearing down their own side.
 */
package com.nordaren.core.sys;

import android.content.Context;

import com.xm.logger_lib.a_2;
import com.xm.logger_lib.b_2;
import com.xm.logger_lib.c;
import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanBindInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.NetUtil;
import com.nordaren.utils.log.LogUtils;

import java.util.Locale;

public class LanBindWorker implements IBindWorker {
    private IXmBinder mBinder;
    String mIpcMac;
    private String mIpcIp;
    IBindPerformer mBm;
    private Context mContext;
    IXmLogger mLogger;
    private IXmSystem mSys;

    public LanBindWorker(String ipcMac, String ipcIp, IBindPerformer bm, Context context, IXmBinder binder, IXmSystem sys, IXmLogger logger) {
        mIpcIp = ipcIp;
        mIpcMac = ipcMac;
        mBm = bm;
        mContext = context;
        mBinder = binder;
        mSys = sys;
        mLogger = logger;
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
        // Only these four codes pass through and any other locale falls back to "en": "ja" stays
        // "ja", while "fr" becomes "en".
        String[] languageBuff = {"zh", "ja", "pt", "en"};
        for (int i = 0; i < languageBuff.length; i++) {
            if (currentLanguage.trim().equals(languageBuff[i])) {
                language = languageBuff[i];
            }
        }

        // WifiBindWorker fills the first and third arguments with the chosen SSID and password,
        // but here they are null, leaving only the phone's own network details.
        XmSysDataDef.XmBroadcastInfo data = new XmSysDataDef.XmBroadcastInfo(null, objNetUtil.getOriginSSID(), null, ssid_type, "s", xmgateway, mgrIp, serverAddr,
                language, userId,objNetUtil.getWifiBSSIDArr() );
        mLogger.log("xmStartCycleBroadCat-info- ssid:{}  psw:{} mgrIp:{} data:{}keytype:{} language:{} phoneIp:{}serverAddr:{} userid:{} mac:{} ", data.ssid, data.psw, data.mgrIp, data.data, data.keytype, data.language, data.phoneIp, data.serverAddr, data.userid, new String(data.macAddr));
        c.c(a_2.AddDev, new b_2("ssid", data.ssid), new b_2("psw", data.psw), new b_2("wifimac", new String(data.macAddr)),
                new b_2("mgrIp", "" + data.mgrIp), new b_2("serveraddr", data.serverAddr), new b_2("username", ""),
                new b_2("userid", "" + data.userid), new b_2("location", curCountry));

        // Uses the same "xmlanbind" key as the LAN bind below. Search errors are ignored.
        mBinder.xmStartGetUuidByLanKey("xmlanbind", data, new OnXmListener<String>() {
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

        // Status 1 also calls startBind, with the mac, so the performer can be reached both from
        // here and from the uuid search. Statuses 0 and 2 are only logged, and other values are
        // ignored.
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

        // Unlike the search, a failure here is reported to the performer under the camera's mac;
        // success is only logged.
        mBinder.xmStartBindLanIpc("xmlanbind", mIpcMac, mIpcIp, data, new OnXmListener<XmLanBindInfo>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtils.e("StartBindLan", "===== onErr:" + xmErrInfo.toString());
                mBm.performErr(mIpcMac, xmErrInfo);
            }

            @Override
            public void onSuc(XmLanBindInfo bindInfo) {
                LogUtils.e("StartBindLan", "===== onSuc:" + bindInfo);
            }
        });
        // Always true: none of the binder's boolean results are checked.
        return true;
    }

    @Override
    public boolean pauseWork() {
        // Pauses the cycle and voice broadcasts and the SSID search, though beginWork starts none
        // of these three.
        mBinder.xmPauseCycleBroadcast(true);
        mBinder.xmSetPauseVoiceBroadCast(true);
        mBinder.xmSetPauseGetUuidBySsid(true);
        return true;
    }

    @Override
    public boolean continueWork() {
        // Resumes voice before cycle, the reverse of pauseWork's order.
        mBinder.xmSetPauseVoiceBroadCast(false);
        mBinder.xmPauseCycleBroadcast(false);
        mBinder.xmSetPauseGetUuidBySsid(false);
        return true;
    }

    @Override
    public boolean exitSendWork() {
        // Both exit methods stop the LAN bind, so either one alone ends it. The voice exit
        // listener is empty, so this returns without waiting.
        mBinder.xmStopBindLanIpc();
        mBinder.xmExitVoiceBroadCast(new IXmBinder.OnXmVoicePlayExitListener() {
            @Override
            public void onEnd() {
            }
        });
        mBinder.xmExitCycleBroadcast();
        return true;
    }

    @Override
    public boolean exitSearchWork() {
        // Unregistering the status listener stops status-1 macs from reaching startBind.
        mBinder.xmStopBindLanIpc();
        mBinder.xmExitGetUuidBySsid();
        mBinder.xmUnRegisterIPCStatusListener();
        return true;
    }

}
