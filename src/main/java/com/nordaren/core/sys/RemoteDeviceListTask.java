/*
 * Starts a remote-file query for a camera and time range by first asking that camera's info
 * manager for its wifi details; RemoteDeviceListCallback runs the file query when that answer
 * arrives.
 */
package com.nordaren.core.sys;

import android.text.format.Time;

import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ThreadUtil;

/**
 * 获取远程设备列表
 */
class RemoteDeviceListTask implements Runnable {
    final int cameraId;
    final Time startTime;
    final Time endTime;
    final OnXmListener listener;
    XmSystem xmSystem;

    public RemoteDeviceListTask(XmSystem xmSystem, int cameraId, Time startTime, Time endTime, OnXmListener listener) {
        this.xmSystem = xmSystem;
        this.cameraId = cameraId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.listener = listener;
    }

    @Override
    public void run() {
        ThreadUtil.setThreadCurName("xmGetRemoteDeviceListFromNet thread");

        xmSystem.xmGetInfoManager(cameraId).xmGetWifi(new RemoteDeviceListCallback(this));

        // Cleared as soon as xmGetWifi returns.
        xmSystem.mRemoteTask = null;
    }
}
