/*
 * Binding devices found during a network-config search, one callback per device id per work
 * session, but only once an account is logged in. Each performBind hook first checks
 * mPerformSucList, a synchronized list of ids already handled; a repeat id is only logged and the
 * hook returns true. A new id is recorded before any listener call or bind request, so a second
 * sighting during the bind is ignored. Failed binds remove the id again so a later sighting can
 * retry it. Each begin method clears the list before starting, and each exit method clears it
 * afterwards.
 */
package com.nordaren.core.sys;

import android.content.Context;

import com.xm.logger_lib.a_2;
import com.xm.logger_lib.b_2;
import com.xm.logger_lib.c;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLinkType;
import com.nordaren.core.sysInterface.IDeviceBindFilter;
import com.nordaren.core.sysInterface.OnXmBindListener;
import com.nordaren.core.sysInterface.OnXmDetailListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XmBinderManager extends XmBaseBinderManager {

    /**
     * Receives added, error and success callbacks; it may be null, and every call site checks for
     * that first.
     */
    OnXmBindListener mAddListener = null;

    /**
     * When it returns true for an id, performBindByNoBodyDev skips the bind but leaves the id
     * marked as handled.
     */
    private IDeviceBindFilter mFilter = null;

    /**
     * Ids handled in the current session: lookups ignore case, but removeFromPerformedList matches
     * the exact string.
     */
    List<String> mPerformSucList = Collections.synchronizedList(new ArrayList<String>());

    XmBinderManager(IXmBinder binder) {
        super(binder);
    }

    @Override
    public void exitSearchWork() {
        super.exitSearchWork();
        // Clearing after the base stops lets every device be handled again in the next session.
        mPerformSucList.clear();
    }

    @Override
    public void setOnBindListener(OnXmBindListener listener) {
        mAddListener = listener;
    }

    @Override
    public void setDeviceFilter(IDeviceBindFilter filter) {
        mFilter = filter;
    }

    @Override
    protected synchronized boolean  performBindBySelfDev(String id, String devPara) {
        if(isInPerformedList(id)){
            mLogger.log("@performBindBySelfDev　isInPerformedList　uuid:{}", id);
            return true;
        }
        if (mAddListener != null)
            mAddListener.addedBySelf(id,null);
        addInPerformedList(id);
        return true;
    }

    @Override
    protected synchronized boolean performBindByOtherDev(String id, String devPara) {
        if(isInPerformedList(id)){
            mLogger.log("@performBindByOtherDev　isInPerformedList　uuid:{}", id);
            return true;
        }
        if (mAddListener != null)
            mAddListener.addedByOther(id,null);
        addInPerformedList(id);
        return true;
    }

    /**
     * Linear scan that upper-cases both sides, so "ab12" matches a stored "AB12". The list lock is
     * held for the whole loop, as iterating a synchronizedList requires.
     */
    private boolean isInPerformedList(String id){
        boolean ret = false;
        synchronized (mPerformSucList) {
            for (String uuid : mPerformSucList) {
                if (uuid.toUpperCase().equals(id.toUpperCase())) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    private void addInPerformedList(String id){
        synchronized (mPerformSucList) {
            mPerformSucList.add(id);
        }
    }

    /**
     * List.remove(Object) drops only the first entry that equals id exactly, so a stored id that
     * differs in case stays.
     */
    final void removeFromPerformedList(String id){
        synchronized (mPerformSucList) {
            mPerformSucList.remove(id);
        }
    }

    @Override
    public void exitAllWork() {
        super.exitAllWork();
        mPerformSucList.clear();
    }

    /**
     * Reported with an empty id because no device is involved.
     */
    private void notifyNotLoginErr() {
        if (mAddListener != null)
            mAddListener.addErr("", new XmErrInfo(147L,
                    5000010L, "you must login first!!"));
    }

    @Override
    public void beginWork(Context context,String ssid, String psw, XmLinkType linkType) {
        // With no current account, only the error callback runs and the base search never starts;
        // otherwise stale ids are cleared before starting.
        if (mSys.xmGetCurAccount() == null) {
            notifyNotLoginErr();
        } else {
            mPerformSucList.clear();
            super.beginWork(context,ssid, psw, linkType);
        }
    }

    @Override
    public void beginApWork(Context context, String ssid, String psw) {
        // Same login gate and reset as beginWork.
        if (mSys.xmGetCurAccount() == null) {
            notifyNotLoginErr();
        } else {
            mPerformSucList.clear();
            super.beginApWork(context,ssid, psw);
        }
    }

    @Override
    public void beginBoYunWork(Context context, String key1, String key2) {
        // Same login gate and reset as beginWork.
        if (mSys.xmGetCurAccount() == null) {
            notifyNotLoginErr();
        } else {
            mPerformSucList.clear();
            super.beginBoYunWork(context,key1, key2);
        }
    }

    @Override
    public void beginLanWork(Context context,String ipcMac, String ipcIp) {
        // Same login gate and reset as beginWork.
        if (mSys.xmGetCurAccount() == null) {
            notifyNotLoginErr();
        } else {
            mPerformSucList.clear();
            super.beginLanWork(context,ipcMac, ipcIp);
        }
    }

    @Override
    protected synchronized boolean  performBindByNoBodyDev(final String id, final String devPara) {
        if(isInPerformedList(id)){
            mLogger.log("@performBindByNoBodyDev　isInPerformedList　uuid:{}", id);
            return true;
        }

        mLogger.log("@performBindByNoBodyDev　uuid:{} name:{}", id,  devPara);

        addInPerformedList(id);

        if (mFilter != null && mFilter.filter(id)) {
            return true;
        }
        // A bind already running makes this one return false: the id is unmarked, so a later
        // sighting binds it.
        if (!binder.xmBindDevice(id, devPara, new OnXmDetailListener<XmDevice, String>() {
            @Override
            public void onErr(String o, XmErrInfo errInfo) {

                c.c(a_2.AddDev, new b_2("binderr",o));

                if (mAddListener != null) {
                    mAddListener.addErr(o, errInfo);
                }
                // Error code 500010 keeps the id marked, so it is not retried this session; any
                // other code unmarks the id passed back, allowing a retry.
                if(errInfo.errCode != 500010){
                    removeFromPerformedList(o);
                }
                mLogger.log("@xmBindDevice mAddListener:{} errcode:{}", mAddListener, errInfo);
            }

            @Override
            public void onSuc(XmDevice device) {

                // A successful bind leaves the id marked until the list is cleared.
                c.c(a_2.AddDev, new b_2("bindsuc",device.getmUuid()));

                if (mAddListener != null) {
                    mAddListener.addedSuccess(device);
                }


                mLogger.log("@addedSuccess mAddListener:{}", mAddListener);

            }
        })) {
            removeFromPerformedList(id);
        }

        return true;
    }

    @Override
    public void performErr(String mac, XmErrInfo errInfo) {
        if (mAddListener != null) {
            mAddListener.addErr(mac, errInfo);
        }
    }
}
