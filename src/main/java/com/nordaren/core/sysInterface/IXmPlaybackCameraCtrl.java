package com.nordaren.core.sysInterface;

public interface IXmPlaybackCameraCtrl {
    /** Forgets the camera passwords this controller holds. */
    void clearSecurityPsw();
}
