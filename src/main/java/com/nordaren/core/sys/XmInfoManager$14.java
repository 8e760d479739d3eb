/*
 * Queries the device's time zone type on a worker thread. A null from the native call means
 * failure and yields mSys's last error.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ThreadUtil;

class XmInfoManager$14 implements Runnable {
    final XmInfoManager manager;
    final OnXmListener listener;

    XmInfoManager$14(XmInfoManager manager, OnXmListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    public void run() {
        ThreadUtil.setThreadCurName("xmGetTimezoneType thread");
        XmTimezone timezone = this.manager.mApi.native_xmGetZonetype(this.manager.mCameraId);
        if(timezone == null) {
            this.listener.onErr(this.manager.mSys.xmGetErrInfo());
        } else {
            // Only the zone type is copied into the cached config, and this happens before the
            // listener receives the full timezone object, so a listener that reads the cache sees
            // the new value.
            this.manager.mAllConfigInfo.setZoneType(timezone.getZoneType());
            this.listener.onSuc(timezone);
        }

        this.manager.mGetTimezoneTask = null;
    }
}
