/*
 * Continues a remote-file query once the wifi query for a camera reports back. Both onErr and
 * onSuc make the same native_xmGetRemoteFiles call with the task's camera id and time range, so
 * the wifi result itself is not used. A null file list becomes an error from xmGetErrInfo, and any
 * other list goes to the task's listener.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.log.LogUtils;

import java.util.List;

class RemoteDeviceListCallback implements OnXmListener<XmWifi> {

    private final RemoteDeviceListTask task;

    public RemoteDeviceListCallback(RemoteDeviceListTask remoteDeviceListTask) {
        this.task = remoteDeviceListTask;
    }

    @Override
    public void onErr(XmErrInfo err) {
        LogUtils.e("FileRemote", "=========1XmRemoteFile begin");

        // The incoming err is ignored; files are fetched the same way as in onSuc.
        List files = task.xmSystem.mNativeApi.native_xmGetRemoteFiles(task.cameraId, task.startTime, task.endTime, false);
        LogUtils.e("FileRemote", "=========1XmRemoteFile:" + files);

        // Nothing is reported when the task has no listener.
        if (task.listener != null) {
            if (files == null)
                task.listener.onErr(task.xmSystem.xmGetErrInfo());
            else
                task.listener.onSuc(files);
        }
    }

    @Override
    public void onSuc(XmWifi xmWifi) {
        LogUtils.e("FileRemote", "=========2XmRemoteFile begin");
        List files = task.xmSystem.mNativeApi.native_xmGetRemoteFiles(task.cameraId, task.startTime, task.endTime, false);
        LogUtils.e("FileRemote", "=========2XmRemoteFile:" + (files == null ? "null" : files.size()));

        if (task.listener != null) {
            if (files == null)
                task.listener.onErr(task.xmSystem.xmGetErrInfo());
            else
                task.listener.onSuc(files);
        }
    }
}
