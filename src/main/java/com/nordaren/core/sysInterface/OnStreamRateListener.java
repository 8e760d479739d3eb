package com.nordaren.core.sysInterface;

/**
 * 每秒收到的视频、音频码流大小（KB）
 */
public interface OnStreamRateListener {
    void onStreamRate(long videoKB, long audioKB);
}
