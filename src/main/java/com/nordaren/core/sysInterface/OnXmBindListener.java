package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;

/**
 * Results of adding a camera. id is the camera's uuid.
 */
public interface OnXmBindListener {
    void addedSuccess(XmDevice device);

    /**
     * The camera is already bound to this account.
     */
    void addedBySelf(String id, XmDevice device);

    /**
     * The camera is bound to another account.
     */
    void addedByOther(String id, XmDevice device);

    void addErr(String id, XmErrInfo errInfo);
}
