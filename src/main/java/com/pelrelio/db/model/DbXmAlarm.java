/*
 * Holds one row of the alarm table. AlarmDao builds these from query results and reads recordId
 * back when removing rows.
 */
package com.pelrelio.db.model;

/**
 * 本地保存的一条报警：所属账号与设备、报警时间（秒）及报警图片路径
 */
public class DbXmAlarm {
    /**
     * The primary key of the alarm table, and also the key used in new_alarm.
     */
    public long recordId;
    public int userId;
    public int cameraId;
    public long time;
    public String path;

    public DbXmAlarm(long recordId, int userId, int cameraId, long time, String path) {
        this.recordId = recordId;
        this.userId = userId;
        this.cameraId = cameraId;
        this.time = time;
        this.path = path;
    }

    public long getRecordId() {
        return recordId;
    }

    public int getCameraId() {
        return cameraId;
    }

    public String getPath() {
        return path;
    }
}
