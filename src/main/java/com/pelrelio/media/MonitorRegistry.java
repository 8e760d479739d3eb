/*
 * A static, process-wide map from tag to a shared monitor object, with every access synchronized
 * on the class. Values are untyped, so callers cast after get.
 */
package com.pelrelio.media;

import java.util.HashMap;
import java.util.Map;

/**
 * 主界面各页签共用的监视器，按名称登记（"TAG_DEV_MONITOR" 设备、"TAG_Media_MONITOR" 相册）
 */
public class MonitorRegistry {
    private static final Map<String, Object> sMonitors = new HashMap<>();

    public static synchronized Object get(String tag) {
        return sMonitors.get(tag);
    }

    /**
     * Replaces any monitor already under the tag without stopping it.
     */
    public static synchronized void put(String tag, Object monitor) {
        sMonitors.put(tag, monitor);
    }

    public static synchronized void remove(String tag) {
        sMonitors.remove(tag);
    }
}
