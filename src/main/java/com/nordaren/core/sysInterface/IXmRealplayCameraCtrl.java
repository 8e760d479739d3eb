package com.nordaren.core.sysInterface;

public interface IXmRealplayCameraCtrl {
    /** Forgets the camera passwords this controller holds. */
    void clearSecurityPsw();
}
