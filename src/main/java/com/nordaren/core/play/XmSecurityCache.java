/*
 * Keeps strings per channel in two static maps shared by the whole process, one for real-time play
 * and one for playback. Callers put and get by channel number, and clearCache empties both maps
 * together.
 */
package com.nordaren.core.play;

import android.util.SparseArray;

public class XmSecurityCache {
    static SparseArray<String> mCacheRealplayCustomPsw = new SparseArray<String>();
    static SparseArray<String> mCachePlaybackPsw = new SparseArray<String>();

    /**
     * Returns null when nothing was stored for that channel.
     */
    public static String getRealCache(int channel) {
        return mCacheRealplayCustomPsw.get(channel);
    }

    public static void putRealCache(int channel, String cache) {
        mCacheRealplayCustomPsw.put(channel, cache);
    }

    public static String getPlaybackCache(int channel) {
        return mCachePlaybackPsw.get(channel);
    }

    public static void putPlaybackCache(int channel, String cache) {
        mCachePlaybackPsw.put(channel, cache);
    }

    public static void clearCache() {
        mCacheRealplayCustomPsw.clear();
        mCachePlaybackPsw.clear();
    }
}
