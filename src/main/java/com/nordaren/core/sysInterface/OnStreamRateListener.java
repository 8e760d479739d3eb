package com.nordaren.core.sysInterface;

public interface OnStreamRateListener {
    /** Video and audio received in the last second, in KB. */
    void onStreamRate(long videoKB, long audioKB);
}
