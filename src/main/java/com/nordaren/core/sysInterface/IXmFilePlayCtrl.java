package com.nordaren.core.sysInterface;

public interface IXmFilePlayCtrl {
    /** Forgets the camera passwords this controller holds. */
    void clearSecurityPsw();

    /** 0 for a plain recording file, another value for an encrypted one. */
    int getFileSecurityType(String path);
}
