package com.nordaren.core.sysInterface;

/**
 * Called once a second with the video and audio bytes received in that second, in KB.
 */
public interface OnStreamRateListener {
    void onStreamRate(long videoKB, long audioKB);
}
