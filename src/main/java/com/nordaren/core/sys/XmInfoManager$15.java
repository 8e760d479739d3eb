/*
 * Sets the device's time zone type on a worker thread and sends the phone's current time along
 * with it. On success it updates the cached zone type, raises a Timezone cache-state change, and
 * then calls onSuc, in that order. On failure the cache stays unchanged and the listener gets
 * mSys's last error.
 */
package com.nordaren.core.sys;

import android.text.format.Time;

import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ThreadUtil;

class XmInfoManager$15 implements Runnable {
    final XmInfoManager manager;
    final XmTimezone timezone;
    final OnXmSimpleListener listener;

    XmInfoManager$15(XmInfoManager manager, XmTimezone timezone, OnXmSimpleListener listener) {
        this.manager = manager;
        this.timezone = timezone;
        this.listener = listener;
    }

    public void run() {
        ThreadUtil.setThreadCurName("xmSetTimezoneType thread");
        Time now = new Time();
        now.setToNow();
        // the device expects the current time in seconds
        if(!this.manager.mApi.native_xmSetZonetype(this.manager.mCameraId, this.timezone.getZoneType(), now.toMillis(true) / 1000L)) {
            this.listener.onErr(this.manager.mSys.xmGetErrInfo());
        } else {
            this.manager.mAllConfigInfo.setZoneType(this.timezone.getZoneType());
            this.manager.notifyCacheStateChange(XmInfoCacheState.Timezone);
            this.listener.onSuc();
        }

        this.manager.mSetTimezoneTask = null;
    }
}
