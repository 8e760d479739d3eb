package com.nordaren.core.model;

/**
 * One alarm of a camera, named by the time it went off (seconds since 1970).
 */
public class XmAlarm {
    private long mAlarmTime;

    public XmAlarm(long alarmTime) {
        mAlarmTime = alarmTime;
    }

    public long getmAlarmTime() {
        return mAlarmTime;
    }
}
