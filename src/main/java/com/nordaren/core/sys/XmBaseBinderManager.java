/*
 * Drives device binding. Each begin method first exits the current worker's send and search work,
 * records a mode constant, then creates and starts a new worker for AP, Wi-Fi, LAN or key-based
 * binding. Pause, continue and exit calls forward to the current worker and do nothing before the
 * first begin call. startBind asks the binder for a device's bind state and dispatches to one of
 * three abstract perform methods that subclasses implement, passing the uuid as both uuid and sn.
 */
package com.nordaren.core.sys;

import android.content.Context;

import com.xm.logger_lib.a_2;
import com.xm.logger_lib.b_2;
import com.xm.logger_lib.c;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLinkType;
import com.nordaren.core.sysInterface.IXmBinderManager;

public abstract class XmBaseBinderManager extends XmBaseManager implements IBindPerformer, IXmBinderManager {
    public static final int  NoBindWorked = 0;
    public static final int  ApBindMode     = 1;
    public static final int  WifiBindMode   = 2;
    public static final int  LanBindMode    = 3;
    public static final int  BoYunBindMode    = 4;

    /**
     * Stays NoBindWorked until a begin method runs; exitAllWork does not reset it.
     */
    private int mWorkMode = NoBindWorked;
    /**
     * Replaced by each begin call after the previous worker has been exited; the old reference is
     * then dropped.
     */
    private IBindWorker mBinderWorker;

    /**
     * Given to every worker except the AP one, and used directly by startBind.
     */
    IXmBinder binder;

    public XmBaseBinderManager(IXmBinder binder){
        this.binder = binder;
    }

    @Override
    public void beginApWork(Context context, String ssid, String psw){
        // The current worker is exited first, so starting the same mode again replaces its run.
        exitAllWork();

        mWorkMode = ApBindMode;
        mBinderWorker = new ApBindWorker();
        mBinderWorker.beginWork();
    }

    @Override
    public void beginWork(Context context, String ssid, String psw, XmLinkType linkType) {
        exitAllWork();

        mWorkMode = WifiBindMode;
        mBinderWorker = new WifiBindWorker(ssid, psw, linkType, this, context, binder, mSys, mLogger);
        mBinderWorker.beginWork();
    }

    /**
     * Uses MixLink as the default link type.
     */
    @Override
    public void beginWork(Context context, String ssid, String psw){
        beginWork(context, ssid, psw, XmLinkType.MixLink);
    }

    @Override
    public void beginLanWork(Context context, String ipcMac, String ipcIp) {
        exitAllWork();

        mWorkMode = LanBindMode;
        mBinderWorker = new LanBindWorker(ipcMac, ipcIp, this, context, binder, mSys, mLogger);
        mBinderWorker.beginWork();
    }


    @Override
    public void beginBoYunWork(Context context, String key1, String key2) {
        exitAllWork();

        mWorkMode = BoYunBindMode;
        mBinderWorker = new BoYunBindWorker(key1, key2, this, context, binder, mSys, mLogger);
        mBinderWorker.beginWork();
    }

    @Override
    public void pauseWork(){
        if (mBinderWorker != null) {
            mBinderWorker.pauseWork();
        }
    }

    @Override
    public void continueWork(){
        if (mBinderWorker != null) {
            mBinderWorker.continueWork();
        }
    }

    @Override
    public void exitSendWork() {
        if (mBinderWorker != null){
            mBinderWorker.exitSendWork();
        }
    }

    @Override
    public void exitSearchWork() {
        if (mBinderWorker != null){
            mBinderWorker.exitSearchWork();
        }
    }

    /**
     * Stops both halves of the work but keeps the worker, so pauseWork and continueWork still
     * reach it afterwards.
     */
    @Override
    public void exitAllWork(){
        if (mBinderWorker != null){
            mBinderWorker.exitSendWork();
            mBinderWorker.exitSearchWork();
        }
    }

    /**
     * The result arrives through callbacks. An error is only logged and calls no perform method.
     * The other-bound and unbound cases also call c.c with AddDev and an "otherbind" or "canbind"
     * tag.
     */
    @Override
    public void startBind(final String uuid) {
        binder.xmGetBindState(uuid, new IXmBinder.OnXmGetBindStateListener() {
            @Override
            public void onErr(XmErrInfo errInfo) {
                mLogger.log("@startBind\u3000xmGetBindState errcode:{} uuid\uff1a{}-----", errInfo.errCode, uuid);
            }

            @Override
            public void onBindBySelf() {
                mLogger.log("@startBind\u3000onBindBySelf  uuid\uff1a{}-----", uuid);
                performBindBySelfDev(uuid, uuid);
            }

            @Override
            public void onBindByOther() {
                performBindByOtherDev(uuid, uuid);
                mLogger.log("@startBind\u3000onBindByOther  uuid\uff1a{}-----", uuid);
                c.c(a_2.AddDev, new b_2("otherbind", uuid));
            }

            @Override
            public void onUnBind() {
                mLogger.log("@onUnBind  uuid\uff1a{}-----", uuid);
                performBindByNoBodyDev(uuid, uuid);
                c.c(a_2.AddDev, new b_2("canbind", uuid));
            }
        });
    }

    /**
     * startBind ignores the boolean these return.
     */
    protected abstract boolean performBindByOtherDev(String uuid, String sn);
    protected abstract boolean performBindBySelfDev(String uuid, String sn);
    protected abstract boolean performBindByNoBodyDev(String uuid, String sn);

}
