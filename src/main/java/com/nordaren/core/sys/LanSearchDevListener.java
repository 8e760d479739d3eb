/*
 * Merges devices found by a LAN search into XmSystem's LAN cache, keyed by UUID. A device already
 * cached is updated in place, so anything holding that cached object sees the new network details;
 * an unknown device is appended.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.utils.log.LogUtils;

class LanSearchDevListener implements IXmOnLanSearchDevListener {
    private XmSystem xmSystem;

    public LanSearchDevListener(XmSystem xmSystem) {
        this.xmSystem = xmSystem;
    }

    @Override
    public void onSearchedLanDev(XmDevice searchLanDev) {
        // Locks the cache list itself, so other code touching mLanCacheDevs must lock the same
        // object.
        synchronized (xmSystem.mLanCacheDevs) {
            for (XmDevice dev : xmSystem.mLanCacheDevs) {
                // Only the first UUID match is updated; the name and other fields not copied here
                // keep their cached values.
                if (dev.getmUuid().equals(searchLanDev.getmUuid())) {
                    dev.setmDevType(searchLanDev.getmDevType());
                    dev.setmIpcTcpPort(searchLanDev.getmIpcTcpPort());
                    dev.setmIpcGateWay(searchLanDev.getmIpcGateWay());
                    dev.setmIpcIp(searchLanDev.getmIpcIp());
                    dev.setmCameraId(searchLanDev.getmCameraId());
                    dev.setmOwnerType(searchLanDev.getmOwnerType());
                    return;
                }
            }

            LogUtils.e("onSearchedLanDev", "lan add XmDevice ip:" + searchLanDev.getmIpcIp() + " uuid " + searchLanDev.getmName() + " " + searchLanDev.getmCameraId());
            xmSystem.mLanCacheDevs.add(searchLanDev);
        }
    }
}
