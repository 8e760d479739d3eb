package com.nordaren.core.sysInterface;

/**
 * Told that a cached setting of a camera changed; read the new value through IXmInfoManager.
 */
public interface OnCacheStateChangedListener {
    void onCacheStateChanged(int cameraId);
}
