/*
 * A bean that MediaMonitor fills from a File, holding the data it needs to place the file in the
 * date-grouped map.
 */
package com.pelrelio.model;

/**
 * 相册中的一个文件：路径、文件名、修改时间及所属日期（yyyy-MM-dd）
 */
public class MediaFileInfo {
    private String mPath;
    private String mName;
    /**
     * Milliseconds since the epoch, as returned by File.lastModified.
     */
    private long mLastModified;
    /**
     * The key into the date-grouped map; MediaMonitor sets it to AlarmTimeUtil.formatDate of the
     * modification time.
     */
    private String mDateKey;

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public void setLastModified(long lastModified) {
        mLastModified = lastModified;
    }

    public String getDateKey() {
        return mDateKey;
    }

    public void setDateKey(String dateKey) {
        mDateKey = dateKey;
    }
}
