/*
 * Fetches the camera's whole configuration through the native API and passes the outcome to every
 * queued one-shot listener. On success it swaps in the new snapshot and rebuilds the derived
 * switch, volume and LED caches under SyncAllConfig. Notifying the listeners, clearing the queue
 * and resetting isGetTaskProcessing then happen together under SyncTaskExecLock. mGetAllConfigTask
 * is cleared last, on both paths.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmAllConfigInfo;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.log.LogUtils;

import java.util.HashMap;
import java.util.Iterator;

class XmInfoManager$1 implements Runnable {
    final XmInfoManager manager;

    XmInfoManager$1(XmInfoManager manager) {
        this.manager = manager;
    }

    public void run() {
        XmAllConfigInfo info = this.manager.mApi.native_xmGetAllConfigInfo(this.manager.mCameraId);
        if (info != null) {
            LogUtils.e("AllConfig", "==xmGetAllConfigInfo 6 " + info.getAlarmSwitch().getState());
            synchronized (XmInfoManager.SyncAllConfig) {
                this.manager.mAllConfigInfo = info;
                this.manager.isUpdateFromAllConf = true;
                // Fresh maps are created before formatVolumesToMap fills them, so no entry from an
                // earlier snapshot survives in them.
                this.manager.mSwitchs = new HashMap();
                this.manager.mExtraSwitchs = new HashMap();
                this.manager.mVolumValues = new HashMap();
                this.manager.formatVolumesToMap(this.manager.mSwitchs, this.manager.mVolumValues, this.manager.mExtraSwitchs, this.manager.mAllConfigInfo.getVolume());
                this.manager.mLedBright = new XmLedBright();
                this.manager.mLedBright.setMode(this.manager.mAllConfigInfo.getLedMode());
                this.manager.mLedBright.setValue(this.manager.mAllConfigInfo.getBrightness());
            }

            synchronized (XmInfoManager.SyncTaskExecLock) {
                Iterator iterator = this.manager.mAllQueryConfigListener.iterator();

                // Listeners run while SyncTaskExecLock is held, so a callback that blocks also
                // delays anyone else waiting on that lock. The queue is cleared only after every
                // listener has been told.
                while (iterator.hasNext()) {
                    OnXmSimpleListener listener = (OnXmSimpleListener) iterator.next();
                    listener.onSuc();
                }

                this.manager.mAllQueryConfigListener.clear();
                this.manager.isGetTaskProcessing = false;
            }
        } else {
            LogUtils.e("AllConfig", "==xmGetAllConfigInfo 7");
            synchronized (XmInfoManager.SyncTaskExecLock) {
                // On failure, mAllConfErrCount goes up by one and every queued listener gets the
                // same error from mSys. The cached snapshot and maps are left as they were.
                ++this.manager.mAllConfErrCount;
                Iterator iterator = this.manager.mAllQueryConfigListener.iterator();

                while (iterator.hasNext()) {
                    OnXmSimpleListener listener = (OnXmSimpleListener) iterator.next();
                    listener.onErr(this.manager.mSys.xmGetErrInfo());
                }

                this.manager.mAllQueryConfigListener.clear();
                this.manager.isGetTaskProcessing = false;
            }
        }

        // This runs outside both locks, after the success or failure branch has finished.
        this.manager.mGetAllConfigTask = null;
    }
}
