/*
 * Runs the demo-account login: it calls the native demo login and stores the result in
 * mLoginedAccount. On success, getDeviceAfterLoginSucceed takes over reporting to the listener. On
 * a null account the listener gets onErr and mRelocateSem is released. mLoginDemoTask is cleared
 * at the end.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ThreadUtil;

class XmSystem$13
  implements Runnable
{
  final XmSystem xmSystem;
  final OnXmListener lis;

  XmSystem$13(XmSystem xmSystem, OnXmListener lis)
  {
    this.xmSystem = xmSystem;
    this.lis = lis;
  }
  
  public void run()
  {
    ThreadUtil.setThreadCurName("xmLoginDemo thread");
    try
    {
      this.xmSystem.mSysLogger.log("@xmLoginDemo begin login");
      this.xmSystem.mLoginedAccount = this.xmSystem.mNativeApi.native_xmLoginDemoAccount(1);
      if (this.xmSystem.mLoginedAccount != null)
      {
        this.xmSystem.getDeviceAfterLoginSucceed(this.lis, this.xmSystem.mLoginedAccount);
      }
      else
      {
        XmErrInfo errInfo = this.xmSystem.xmGetErrInfo();
        this.lis.onErr(errInfo);
        this.xmSystem.mRelocateSem.release();
        this.xmSystem.mSysLogger.log("@xmLoginDemo xmLoginDemo err id:{} code:{} describe:{}", new Object[] { Long.valueOf(errInfo.errId), Long.valueOf(errInfo.errCode), errInfo.discribe });
      }
    }
    catch (Exception e)
    {
      this.xmSystem.mSysLogger.log("@xmLoginDemo exception");
      this.xmSystem.mRelocateSem.release();
    }
    this.xmSystem.mLoginDemoTask = null;
  }
}
