/*
 * Holds one recording as listed by IXmSystem.xmGetRemoteDeviceListFromNet, with every field set
 * once in the constructor. The Time objects are kept by reference, so a caller who changes one
 * also changes this record.
 */
package com.nordaren.core.model;

import android.text.format.Time;

/**
 * A recording on the camera's SD card.
 */
public class XmRemoteFile {
    private final String mFileName;
    private final Time mStartTime;
    private final Time mEndTime;
    private final long mSize;

    public XmRemoteFile(String fileName, Time startTime, Time endTime, long size) {
        mFileName = fileName;
        mStartTime = startTime;
        mEndTime = endTime;
        mSize = size;
    }

    public String getFileName() {
        return mFileName;
    }

    public Time getStartTime() {
        return mStartTime;
    }

    public Time getEndTime() {
        return mEndTime;
    }
}
