/*
 * Runs on a worker thread to save one alarm picture from the camera into a local file, then maps
 * the native result code to listener callbacks. The manager supplies the native API, the camera
 * id, the logger and the error lookup. Its mDownLoadAlarmTask field is cleared on every exit path.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.sysInterface.OnXmAlarmDownloadListener;
import com.nordaren.utils.ThreadUtil;

import java.io.File;

class DownloadAlarmPicRunnable implements Runnable {
    final String filepath;
    final String filename;
    final XmAlarm alarm;
    final OnXmAlarmDownloadListener lis;
    final XmInfoManager manager;

    DownloadAlarmPicRunnable(XmInfoManager xmInfoManager, String path, String name, XmAlarm xmAlarm, OnXmAlarmDownloadListener xmAlarmDownloadListener) {
        manager = xmInfoManager;
        filepath = path;
        filename = name;
        alarm = xmAlarm;
        lis = xmAlarmDownloadListener;
    }

    @Override
    public void run() {
        ThreadUtil.setThreadCurName("xmDownloadAlarmPic thread");
        File dir = new File(filepath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = filename;
        // Forces a .jpg extension: "alarm1" becomes "alarm1.jpg", while "alarm1.jpg" stays
        // unchanged.
        if (!name.endsWith(".jpg")) {
            name += ".jpg";
        }
        String path = filepath + File.separator + name;
        Integer res = manager.mApi.native_xmDownloadAlarmPic(path, alarm, manager.mCameraId);
        manager.mLogger.log("==native_xmDownloadAlarmPic,res:" + res);
        // A null result means the native call failed outright, so the error is read from the
        // system object.
        if (res == null) {
            lis.onErr(manager.mSys.xmGetErrInfo());
            manager.mDownLoadAlarmTask = null;
            return;
        }
        // Result codes are 0 for no picture, 1 for saved and 2 for no TF card; any other value is
        // reported as an error and logged.
        if (res == 0) {
            lis.onPicNotExist();
        } else if (res == 1) {
            lis.onSuccess();
        } else if (res == 2) {
            lis.onTfCardNotExist();
        } else {
            lis.onErr(manager.mSys.xmGetErrInfo());
            manager.mLogger.log("--xmDownloadAlarmPic not expect value--{}", res);
        }
        manager.mDownLoadAlarmTask = null;
    }
}
