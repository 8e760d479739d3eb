/*
 * Workers call startBind with a found uuid or mac, and performErr on failure.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;

public interface IBindPerformer {
    void startBind(String uuid);
    void performErr(String mac, XmErrInfo errInfo);
}
