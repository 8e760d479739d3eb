/*
 * Searching the local subnet for devices through a native call with a 10-second limit. The start
 * method sends to the subnet broadcast address worked out from the gateway and mask. Each device
 * the native layer reports gets its type looked up from the net-config type map, then goes to
 * every registered listener. The searching state is a flag plus a deadline, so a search counts as
 * finished once the time limit passes even if it was never ended.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.os.SystemClock;

import com.nordaren.core.httpServer.XmNetConfigManager;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.utils.NetUtil;

import java.util.ArrayList;
import java.util.List;

public class XmExtraBinderManager extends XmBaseManager implements IXmExtraBinderManager {

    /**
     * Guarded by this instance's lock, which add, remove and dispatch all take; duplicates are
     * allowed and remove drops one.
     */
    List<IXmOnLanSearchDevListener> mLanSearchListeners = new ArrayList<>();

    private IXmOnLanSearchDevListener mInnerListener = new IXmOnLanSearchDevListener() {
        @Override
        public void onSearchedLanDev(XmDevice xmDevice) {
            // Sets the type before dispatch, so every listener sees the same tagged device.
            xmDevice.setmDevType(XmNetConfigManager.getDevTypeIdInMap(XmNetConfigManager.getInstance()
                    .getDevTypeMap(), xmDevice.getmDevPara()));
            synchronized (XmExtraBinderManager.this) {
                for (final IXmOnLanSearchDevListener l : mLanSearchListeners) {
                    l.onSearchedLanDev(xmDevice);
                }
            }
        }
    };

    @Override
    public boolean xmAddLanSearchListener(IXmOnLanSearchDevListener listener) {
        synchronized (this) {
            mLanSearchListeners.add(listener);
            return true;
        }
    }

    @Override
    public boolean xmRemoveLanSearchListener(IXmOnLanSearchDevListener listener) {
        synchronized (this) {
            mLanSearchListeners.remove(listener);
            return true;
        }
    }

    /**
     * Set only when the native start succeeds and cleared only when the native end succeeds.
     */
    private boolean isLanSearching = false;
    // the native search ends by itself at this time
    private long mSearchEndTime;

    @Override
    public boolean xmBeginSearchDevInLan(Context applicationContext) {
        boolean ret = true;
        synchronized (this) {
            // An active search is not restarted; the method then returns true.
            if (!xmIsLanSearching()) {
                NetUtil util = new NetUtil(applicationContext);
                util.getGateWay();
                util.getSubMask();

                int gatwayInt = util.getGateWayInt();
                int subMaskInt = util.getSubMaskInt();
                // broadcast address of the local subnet
                int start = gatwayInt & subMaskInt;
                int end = start | (~subMaskInt);
                String ip = NetUtil.intToIp(end);

                mLogger.log("@xmBeginSearchDevInLan ==== " + System.currentTimeMillis());
                ret = mApi.native_xmBeginSearchDevInLan(ip, mInnerListener, 10 * 1000);
                // The deadline is set even if the start fails, but the flag stays false, so
                // searching still reads as false.
                mSearchEndTime = SystemClock.elapsedRealtime() + 10 * 1000;

                if (ret) {
                    isLanSearching = true;
                }
            }
            return ret;
        }

    }

    @Override
    public boolean xmIsLanSearching() {
        // Not synchronized: it reads the flag and deadline without the lock.
        return isLanSearching && SystemClock.elapsedRealtime() < mSearchEndTime;
    }

    @Override
    public boolean xmEndSearchDev() {
        boolean ret = true;
        synchronized (this) {
            // An expired or never-started search returns true without calling the native end.
            if (!xmIsLanSearching()) {
                return ret;
            }
            mLogger.log("@xmEndSearchDev ==== " + System.currentTimeMillis());
            ret = mApi.native_xmEndSearchDevInLan();
            if (ret) {
                isLanSearching = false;
            }
        }
        return ret;
    }

    class SearchListenerInfo {
        IXmOnLanSearchDevListener listener;
        boolean mustBeRemoveByApi;
        int searchSec;
    }
}
