package com.nordaren.core.sysInterface;

public interface OnXmVerifyCodeTimeLimitListener {
    /** Seconds left before another verify code may be asked for this username. */
    void onTimeChange(String username, int seconds);
}
