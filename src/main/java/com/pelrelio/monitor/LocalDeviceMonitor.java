/*
 * A DeviceMonitor variant whose list comes from LAN search. The constructor registers a LAN
 * listener with the SDK, start begins a search, and each found device is posted to the main looper
 * and appended once per camera id, marked online. This class never removes a device, and a new
 * search keeps earlier results. An optional notifier hears when a search starts and when a device
 * is added. stop undoes both the EventBus and the LAN listener registrations and ends the search.
 */
package com.pelrelio.monitor;

import android.content.Context;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.pelrelio.model.CameraItem;

/**
 * 本地账号的设备列表：局域网中搜到的设备（搜到即在线）
 */
public class LocalDeviceMonitor extends DeviceMonitor {
    public interface DevPartlyRefreshNotifyer {
        /** 列表是否为空可能变了 */
        void partlyFresh();

        /** 列表有了新设备 */
        void refreshDev();
    }

    private final Context mContext;
    private DevPartlyRefreshNotifyer mNotifyer;

    private final IXmOnLanSearchDevListener mLanListener = new IXmOnLanSearchDevListener() {
        @Override
        public void onSearchedLanDev(final XmDevice device) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    addDevice(device);
                }
            });
        }
    };

    public LocalDeviceMonitor(Context context) {
        mContext = context.getApplicationContext();
        // The listener is registered here, before any search begins.
        mSystem.xmGetExtraBinderManager().xmAddLanSearchListener(mLanListener);
    }

    public void setRefreshNotifier(DevPartlyRefreshNotifyer notifyer) {
        mNotifyer = notifyer;
    }

    /**
     * 重新开始一轮局域网搜索
     */
    public void setSearchMode(int mode) {
        mSystem.xmGetExtraBinderManager().xmEndSearchDev();
        start();
    }

    @Override
    public void start() {
        // Does not call super.start, so this variant never signs in to the manager or loads the
        // SDK device list.
        if (mPaused) {
            return;
        }
        mSystem.xmGetExtraBinderManager().xmBeginSearchDevInLan(mContext);
        if (mNotifyer != null) {
            // Fired when a search begins, before any result arrives.
            mNotifyer.partlyFresh();
        }
    }

    @Override
    public void stop() {
        // Unregisters from EventBus first, then removes the LAN listener and ends the search.
        super.stop();
        mSystem.xmGetExtraBinderManager().xmRemoveLanSearchListener(mLanListener);
        mSystem.xmGetExtraBinderManager().xmEndSearchDev();
    }

    private void addDevice(XmDevice device) {
        // A linear scan by camera id. A device found again in a later search is ignored, even if
        // its other details changed.
        for (CameraItem item : mDevices) {
            if (item.getDevice().getmCameraId() == device.getmCameraId()) {
                return;
            }
        }
        CameraItem item = new CameraItem(device);
        item.setOnline(true);
        mDevices.add(item);
        // Observers are notified before the notifier's refreshDev.
        changed();
        if (mNotifyer != null) {
            mNotifyer.refreshDev();
        }
    }
}
