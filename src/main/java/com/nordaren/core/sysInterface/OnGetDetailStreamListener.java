package com.nordaren.core.sysInterface;

/**
 * Hears each frame of the stream.
 */
public interface OnGetDetailStreamListener {
}
