/*
 * Handles the device list result after a successful login and turns it into the login outcome for
 * the original listener. On error it logs out natively and clears mLoginedAccount if an account is
 * set, then reports XmSystem's current error. On success it hands the listener the account, not
 * the devices. Both paths release mRelocateSem after the listener returns, and listener exceptions
 * are caught so the release still runs.
 */
package com.nordaren.core.sys;

import com.xm.logger_lib.a_2;
import com.xm.logger_lib.b_2;
import com.xm.logger_lib.c;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.List;

class XmSystem$12
  implements OnXmListener<List<XmDevice>>
{
  final XmSystem xmSystem;
  final OnXmListener lis;
  final XmAccount acc;

  XmSystem$12(XmSystem xmSystem, OnXmListener lis, XmAccount acc)
  {
    this.xmSystem = xmSystem;
    this.lis = lis;
    this.acc = acc;
  }
  
  public void onErr(XmErrInfo errInfo)
  {
    if (this.xmSystem.mLoginedAccount != null)
    {
      this.xmSystem.mNativeApi.native_xmLogout();
      this.xmSystem.mLoginedAccount = null;
    }
    // The incoming errInfo is replaced by the error info read from XmSystem after the logout.
    errInfo = this.xmSystem.xmGetErrInfo();
    c.c(a_2.Login, new b_2[] { new b_2("log", "#xmGetDeviceList err errcode:" + errInfo.errCode), new b_2("errcode", "" + errInfo.errCode) });
    try
    {
      this.lis.onErr(errInfo);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    this.xmSystem.mRelocateSem.release();
    this.xmSystem.mSysLogger.log("@xmLogin login error getDevice id:{} code:{} describe:{}", new Object[] { Long.valueOf(errInfo.errId), Long.valueOf(errInfo.errCode), errInfo.discribe });
  }
  
  public void onSuc(List<XmDevice> devices)
  {
    this.xmSystem.mSysLogger.log("@xmLogin login getDeviceAfterLoginSucceed suc");
    c.c(a_2.Login, new b_2[] { new b_2("log", "#xmGetDeviceList suc") });
    try
    {
      this.lis.onSuc(this.acc);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    this.xmSystem.mRelocateSem.release();
  }
}
