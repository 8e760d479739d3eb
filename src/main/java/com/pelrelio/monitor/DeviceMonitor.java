/*
 * Holds mDevices, a single list kept for the monitor's lifetime, which observers read after each
 * notification. Each load replaces the list's contents but carries each camera's last known online
 * flag over by camera id. It then starts one online query per device, whose answer is posted to
 * the main looper and notifies only when the flag flips. Device add, delete and rename events from
 * EventBus trigger a reload on the main looper unless the monitor is paused or the account is
 * local. The constructor registers with EventBus, and stop unregisters it.
 */
package com.pelrelio.monitor;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;

import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.pelrelio.model.CameraItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * 账号的设备列表：start 从 SDK 重新取列表，SDK 报告设备增删改名时按其缓存更新，
 * 并逐个查询在线状态；每次变化都在主线程通知观察者。getDevices 始终返回同一个列表。
 * 设备与报警的推送经管理服务器到来，start 也负责连上它。
 */
public class DeviceMonitor extends Observable {
    /**
     * The SDK singleton shared with subclasses.
     */
    protected final IXmSystem mSystem = XmSystem.getInstance();
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected final List<CameraItem> mDevices = new ArrayList<>();
    /**
     * Checked by start and by event handling only; online answers still queued keep applying while
     * paused.
     */
    protected boolean mPaused;
    /**
     * False until the first start, which picks the get or the refresh path.
     */
    private boolean mLoaded;

    private final OnXmListener<List<XmDevice>> mListListener = new OnXmListener<List<XmDevice>>() {
        @Override
        public void onSuc(List<XmDevice> list) {
            // Runs setDevices directly inside the SDK callback.
            setDevices(list);
        }

        @Override
        public void onErr(XmErrInfo errInfo) {
        }
    };

    public DeviceMonitor() {
        EventBus.getDefault().register(this);
    }

    public List<CameraItem> getDevices() {
        return mDevices;
    }

    /**
     * 连上管理服务器（已连上时不变），取设备列表：第一次取 SDK 已有的（登录后即有，当场给出），以后重新取
     */
    public void start() {
        if (!mPaused) {
            mSystem.xmMgrSignin(null);
            if (mLoaded) {
                mSystem.xmRefreshDeviceList(mListListener);
            } else {
                mLoaded = true;
                mSystem.xmGetDeviceList(mListListener);
            }
        }
    }

    /**
     * 暂停（如断网时）：不再取列表，也不随 SDK 的设备事件更新
     */
    public void pause() {
        mPaused = true;
    }

    /**
     * 暂停后恢复时重新开始
     */
    public void resume() {
        // Acts only after a pause, so a second resume call does nothing.
        if (mPaused) {
            mPaused = false;
            start();
        }
    }

    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onSysEvent(XmSysEventDistributor.EventInfo info) {
        // Only these three device events trigger a reload.
        if (info.eventId == XmSysEvent.EVENT_DEV_ADD || info.eventId == XmSysEvent.EVENT_DEV_DELETE
                || info.eventId == XmSysEvent.EVENT_DEV_RENAME) {
            // The pause and account checks run when the post executes, not when the event arrives.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    XmAccount account = mSystem.xmGetCurAccount();
                    // A null account, meaning no one is signed in, also skips the reload.
                    if (!mPaused && account != null && !account.isLocal()) {
                        mSystem.xmGetDeviceList(mListListener);
                    }
                }
            });
        }
    }

    private void setDevices(List<XmDevice> list) {
        // Snapshots the old online flags by camera id. For example, camera 42, online before the
        // reload, shows as online in the new list until its own query answers.
        SparseBooleanArray online = new SparseBooleanArray();
        for (CameraItem item : mDevices) {
            online.put(item.getDevice().getmCameraId(), item.isOnline());
        }
        mDevices.clear();
        if (list != null) {
            for (XmDevice device : list) {
                CameraItem item = new CameraItem(device);
                // Devices not in the snapshot start offline, because SparseBooleanArray.get
                // defaults to false.
                item.setOnline(online.get(device.getmCameraId()));
                mDevices.add(item);
                queryOnline(item);
            }
        }
        // Notifies once for the whole list, before any online answer arrives.
        changed();
    }

    /**
     * Holds the item placed in mDevices. If a later reload replaces it, a late answer still
     * updates that detached item and calls changed() when its flag differs.
     */
    private void queryOnline(final CameraItem item) {
        mSystem.xmGetOnlineState(item.getDevice().getmCameraId(), new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                setOnline(item, true);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                setOnline(item, false);
            }
        });
    }

    private void setOnline(final CameraItem item, final boolean online) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Notifies only when the flag flips, so repeated identical answers cause no
                // notification.
                if (item.isOnline() != online) {
                    item.setOnline(online);
                    changed();
                }
            }
        });
    }

    /**
     * Observable.notifyObservers does nothing unless setChanged was called first.
     */
    protected void changed() {
        setChanged();
        notifyObservers();
    }
}
