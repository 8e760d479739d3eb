package com.nordaren.core.sysInterface;

public interface IXmPTZPlayCtrl {
    /** Forgets the camera passwords this controller holds. */
    void clearSecurityPsw();
}
