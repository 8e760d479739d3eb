package com.nordaren.core.sysInterface;

/**
 * Per-frame stream listener, set through IMediaCoder.setOnGetFrameListener (no member of it is
 * called in this program).
 */
public interface OnGetDetailStreamListener {
}
