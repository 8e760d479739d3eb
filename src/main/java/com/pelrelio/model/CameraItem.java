/*
 * Wraps an SDK device together with the state a device list shows for it.
 */
package com.pelrelio.model;

import com.nordaren.core.model.XmDevice;

import java.io.Serializable;

/**
 * 设备列表的一项：SDK 的设备及其在线状态；云设备与云序列号由云服务给出，这里没有时为空
 */
public class CameraItem implements Serializable {
    private XmDevice mDevice;
    private boolean mOnline;
    /**
     * Set only through update(), which copies it from another item; otherwise it stays false.
     */
    private boolean mCloudDev;
    /**
     * Set only through update(); otherwise it stays null.
     */
    private String mCloudSeq;

    public CameraItem(XmDevice device) {
        mDevice = device;
    }

    public XmDevice getDevice() {
        return mDevice;
    }

    public boolean isOnline() {
        return mOnline;
    }

    public void setOnline(boolean online) {
        mOnline = online;
    }

    public boolean hasCloudDev() {
        return mCloudDev;
    }

    public String getCloudSeq() {
        return mCloudSeq;
    }

    /**
     * Copies all four fields by reference, so a list can keep the same item object while its
     * contents change.
     */
    public void update(CameraItem item) {
        mDevice = item.mDevice;
        mOnline = item.mOnline;
        mCloudDev = item.mCloudDev;
        mCloudSeq = item.mCloudSeq;
    }
}
