/*
 * Asks the native API for the latest app version of the type XmConfig.AppTypeId and reports it. A
 * null result is logged as an error and passed to onErr; otherwise the version is logged and
 * passed to onSuc. mGetAppVersionTask is cleared after either callback.
 */
package com.nordaren.core.sys;

import com.nordaren.core.global.XmConfig;
import com.nordaren.core.model.XmAppType;
import com.nordaren.core.model.XmAppVersion;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ThreadUtil;

class XmSystem$20
  implements Runnable
{
  final XmSystem xmSystem;
  final OnXmListener lis;

  XmSystem$20(XmSystem xmSystem, OnXmListener lis)
  {
    this.xmSystem = xmSystem;
    this.lis = lis;
  }
  
  public void run()
  {
    ThreadUtil.setThreadCurName("xmGetAppVersion thread");
    int appType = XmConfig.AppTypeId;
    if (XmConfig.AppTypeId == XmAppType.PELRELIO.value || XmConfig.AppTypeId != XmAppType.IPC360.value) {}
    XmAppVersion xmAppVersion = this.xmSystem.mNativeApi.native_xmGetAppVersion(appType);
    if (xmAppVersion == null)
    {
      this.xmSystem.mSysLogger.log("xmGetAppVersion typeid: " + appType + " err ");
      this.lis.onErr(this.xmSystem.xmGetErrInfo());
    }
    else
    {
      this.xmSystem.mSysLogger.log("xmGetAppVersion typeid: " + appType + " version " + xmAppVersion.getVersion());
      this.lis.onSuc(xmAppVersion);
    }
    this.xmSystem.mGetAppVersionTask = null;
  }
}
