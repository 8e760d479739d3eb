/*
 * Binds a device found by a pair of keys. beginWork asks the binder for a uuid from the two keys
 * and passes a found uuid to the performer's startBind. pauseWork, continueWork and exitSearchWork
 * then steer the binder's SSID-based uuid lookup.
 */
package com.nordaren.core.sys;

import android.content.Context;

import com.xm.logger_lib.a_2;
import com.xm.logger_lib.b_2;
import com.xm.logger_lib.c;
import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;

public class BoYunBindWorker implements IBindWorker {
    private IXmBinder mBinder;
    IBindPerformer mBm;
    private Context mContext;
    IXmLogger mLogger;
    private String mKey1;
    private String mKey2;
    private IXmSystem mSys;

    BoYunBindWorker(String key1, String key2, IBindPerformer bm, Context context, IXmBinder binder, IXmSystem sys, IXmLogger logger) {
        this.mKey1 = key1;
        this.mKey2 = key2;
        mBm = bm;
        // Holding the application context keeps a passed Activity from being retained by this
        // worker.
        mContext = context.getApplicationContext();
        mBinder = binder;
        mSys = sys;
        mLogger = logger;
    }

    @Override
    public boolean beginWork() {
        // Lookup errors reach the empty onErr and are dropped, so the performer hears only of
        // success.
        mBinder.xmStartGetUuidByKEY(mKey1, mKey2, new OnXmListener<String>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {

            }

            @Override
            public void onSuc(String uuid) {
                mLogger.log("@xmStartGetUuidByKEY----searched uuid:{} -----", uuid);
                mBm.startBind(uuid);
                c.c(a_2.AddDev, new b_2("searchedUUID", uuid));
            }
        });
        // True is returned even when xmStartGetUuidByKEY itself reports false.
        return true;
    }

    @Override
    public boolean pauseWork() {
        mBinder.xmSetPauseGetUuidBySsid(true);
        return true;
    }


    @Override
    public boolean continueWork() {
        mBinder.xmSetPauseGetUuidBySsid(false);
        return true;
    }

    @Override
    public boolean exitSendWork() {
        // beginWork starts no broadcast here, so exiting the send side has nothing to stop.
        return true;
    }

    @Override
    public boolean exitSearchWork() {
        mBinder.xmExitGetUuidBySsid();
        return true;
    }

}
