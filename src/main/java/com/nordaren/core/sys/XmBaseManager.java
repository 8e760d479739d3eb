/*
 * Base for managers, fetching the system, native API and logger from XmSystem and XmSysApi at
 * construction.
 */
package com.nordaren.core.sys;

import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.sysInterface.IXmSystem;

public class XmBaseManager {
    protected IXmSystem mSys = XmSystem.getInstance();
    protected  XmSysApi mApi = XmSysApi.getInstance();
    public IXmLogger mLogger = XmSystem.getLoggerHolder().getLogger();

}
