/*
 * Initialises the SDK in the background. It refreshes the network configuration for the country
 * code and picks a server code, either parsed from that configuration or taken from the caller. It
 * resolves that code to a manager IP, then runs the native init on a separate thread that this
 * task joins. On success it sets mbInit, notifies the listener and registers device-change and
 * LAN-search listeners; on failure it reports through the listener. mInitSem is released on each
 * outcome so a waiter is unblocked.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.text.TextUtils;

import com.xm.logger_lib.a_2;
import com.xm.logger_lib.b_2;
import com.xm.logger_lib.c;
import com.nordaren.core.global.XmConfig;
import com.nordaren.core.model.XmAppType;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.AppUtils;
import com.nordaren.utils.ThreadUtil;
import com.nordaren.utils.log.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 处理初始化的任务
 */
class InitTask implements Runnable {

    private final String countryCode;
    private final String loginServerCode;
    private final boolean useCountryCode;
    private final OnXmSimpleListener listener;
    final XmSystem xmSystem;
    private final Context appContext;

    InitTask(XmSystem xmSystem, Context appContext, String countryCode, String serverCode, boolean useCountryCode,
             OnXmSimpleListener listener) {
        this.xmSystem = xmSystem;
        this.appContext = appContext;
        this.countryCode = countryCode;
        this.loginServerCode = serverCode;
        this.useCountryCode = useCountryCode;
        this.listener = listener;
    }

    @Override
    public void run() {
        ThreadUtil.setThreadCurName("xmInit thread");

        try {
            xmSystem.mSysLogger.log("@xmInit,begin appversion:{} appname:{} pkgname:{} processname:{}　countrycode:{} servercode:{}", AppUtils.getAppVersion(appContext), AppUtils.getApplicationName(appContext), AppUtils.getPackageName(appContext), AppUtils.getProcessName(appContext), countryCode, loginServerCode);
            xmSystem.mNetConfig.updateContext(appContext, countryCode);

            // The type map is only fetched and logged here; a failure is printed and does not stop
            // initialisation.
            XmTypeMap[] devTypeMap = null;
            try {
                devTypeMap = xmSystem.mNetConfig.getDevTypeMap();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (devTypeMap == null) {
                xmSystem.mSysLogger.log("@xmInit,get device type map error----");
            }

            xmSystem.mSysLogger.log("@xmInit,getDevTypeMap over bCountryCode:{}", useCountryCode);

            String serverCodeReal = null;

            // With useCountryCode the server code comes from the configuration just updated, and
            // an exception becomes an empty string so later steps treat it as not found.
            // mCountryCode is stored only when a server code was found.
            if (useCountryCode) {//1.根据国家码解析servercode
                try {
                    serverCodeReal = xmSystem.mNetConfig.getServerCode();
                } catch (Exception e) {
                    e.printStackTrace();
                    serverCodeReal = "";
                }

                if (!TextUtils.isEmpty(serverCodeReal))
                    xmSystem.mCountryCode = countryCode;

                xmSystem.mSysLogger.log("@xmInit,the parsed servercode is:{},contrycode is:{}　", serverCodeReal, countryCode);

            } else {//2.登录传入
                // Otherwise the caller's server code is used unchanged and the country code is
                // stored regardless.
                serverCodeReal = loginServerCode;
                xmSystem.mCountryCode = countryCode;
                xmSystem.mSysLogger.log("@xmInit,login with servercode:{}", countryCode);
            }


            // Stays null when no server code was found, so an empty parsed server code leads
            // straight to the "parse login ip err" branch below.
            String mgrIp = null;
            if (!TextUtils.isEmpty(serverCodeReal)) {
                try {
                    mgrIp = xmSystem.mNetConfig.getServerIp(serverCodeReal);
                } catch (Exception e) {
                    e.printStackTrace();
                    mgrIp = "";
                }
                xmSystem.mSysLogger.log("@xmInit,parse server address:{} ", mgrIp);
            }

            // Shared state changes only once an IP is known; a failed lookup leaves the previous
            // server code and IP in place.
            if (!TextUtils.isEmpty(mgrIp)) {
                xmSystem.mServerCode = serverCodeReal;
                xmSystem.mServerCodeConfigType = XmSystem.ServerCodeConfigByInit;
                xmSystem.mMgrIp = mgrIp;
            }

            if (!TextUtils.isEmpty(mgrIp) && !TextUtils.isEmpty(serverCodeReal)) {

                XmSysDataDef.XmInitInfo initInfo = new XmSysDataDef.XmInitInfo();
                initInfo.DevModels = xmSystem.mNetConfig.getDevModels();
                // Reads the first model, so DevModels must hold at least one entry; a null or
                // empty array throws into the outer catch, which reports the error and releases
                // mInitSem.
                LogUtils.e("INit", "----DevModels--- " + initInfo.DevModels[0]);
                c.c(a_2.Init, new b_2("servercode", xmSystem.mServerCode), new b_2("mgrip", mgrIp));
                initInfo.MgrIp = mgrIp;
                initInfo.mAppContext = appContext;
                initInfo.ppi = xmSystem.mContext.getResources().getDisplayMetrics().densityDpi;
                // Pieces mode is true only for the PELRELIO and PELRELIO_COMPAT app types.
                initInfo.isPieces = ((XmConfig.AppTypeId == XmAppType.PELRELIO.value)
                        || XmConfig.AppTypeId == XmAppType.PELRELIO_COMPAT.value) ? true : false;

                initInfo.useIpv6 = false;


                // native_init runs on its own thread while this one waits in join, and the
                // AtomicBoolean carries the result back. If join is interrupted the flag may still
                // be false, and the init then counts as failed.
                final AtomicBoolean bInitOK = new AtomicBoolean(false);
                Thread thd = new InitTaskThread(this, bInitOK, initInfo);
                thd.start();
                try {
                    thd.join();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (bInitOK.get()) {//初始化库代码成功
                    xmSystem.mSysLogger.log("@xmInit,suc mgrip:{} sdkversion:{} sdkversioncode:{} apptypeid:{} appprefix:{}", initInfo.MgrIp, "1.8.1", 8, XmConfig.AppTypeId, XmConfig.AppTypePrefix);
                    xmSystem.mbInit = true;

                } else {
                    if (listener != null)
                        listener.onErr(xmSystem.xmGetErrInfo());
                    xmSystem.mbInit = false;
                }
                // The semaphore is released before onSuc, so a waiter may resume before the
                // listener runs.
                xmSystem.mInitSem.release();
                xmSystem.mInitTask = null;

                if (xmSystem.mbInit && listener != null)
                    listener.onSuc();

                xmSystem.mSysLogger.log("@xmInit,end");
                // These steps run whether or not native init succeeded; mbInit is not checked
                // again.
                xmSystem.queryXmPanoEx();

                xmSystem.mDistributor.registerOnDevAddListener(xmSystem.mDevModifyListener);
                xmSystem.mDistributor.registerOnDevRenameListener(xmSystem.mDevModifyListener);
                xmSystem.mDistributor.registerOnDevDeleteListener(xmSystem.mDevModifyListener);

                xmSystem.xmGetExtraBinderManager().xmAddLanSearchListener(xmSystem.mLanSearchListener);
            } else {
                // Reached when no server code or no IP was resolved; mInitTask is left as is on
                // this path.
                if (listener != null)
                    listener.onErr(new XmErrInfo(100L, 30001L, "parse login ip err"));
                xmSystem.mInitSem.release();
            }
        } catch (Exception e) {
            // Any exception from the steps above lands here: the semaphore is released, the error
            // is logged and reported, and the task slot is cleared.
            e.printStackTrace();
            xmSystem.mInitSem.release();
            xmSystem.mSysLogger.log("@xmInit,Exception " + e.toString());
            if (listener != null)
                listener.onErr(xmSystem.xmGetErrInfo());
            xmSystem.mInitTask = null;
        }
    }
}


/**
 * 在独立线程中执行native初始化
 */
class InitTaskThread extends Thread {
    private InitTask initTask;
    private AtomicBoolean bInitOK;
    private XmSysDataDef.XmInitInfo initInfoTmp;

    public InitTaskThread(InitTask task, AtomicBoolean bInitOK, XmSysDataDef.XmInitInfo initInfoTmp) {
        this.initTask = task;
        this.bInitOK = bInitOK;
        this.initInfoTmp = initInfoTmp;
    }

    @Override
    public void run() {
        // Writes the native init result into the shared flag; InitTask reads it only after join,
        // which makes this write visible to it.
        bInitOK.set(initTask.xmSystem.mNativeApi.native_init(initInfoTmp));
    }

}
