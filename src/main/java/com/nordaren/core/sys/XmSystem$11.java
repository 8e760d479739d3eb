/*
 * Runs the login off the caller's thread. It takes mRelocateSem, builds an XmLoginInfo from the
 * captured credentials, token type and token, and calls the native login. On success the returned
 * account is stored in mLoginedAccount, and getDeviceAfterLoginSucceed takes over reporting to the
 * listener. On a null account or an exception, the semaphore is released here and the listener
 * gets onErr. mLoginTask is cleared at the end.
 */
package com.nordaren.core.sys;

import com.xm.logger_lib.a_2;
import com.xm.logger_lib.b_2;
import com.xm.logger_lib.c;
import com.nordaren.core.global.XmConfig;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.myutils.AppTypeUtil;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ThreadUtil;

class XmSystem$11
  implements Runnable
{
  final XmSystem xmSystem;
  final String username;
  final String psw;
  final int tokenType;
  final String amazonToken;
  final OnXmListener lis;

  XmSystem$11(XmSystem xmSystem, String username, String psw, int tokenType, String amazonToken, OnXmListener lis)
  {
    this.xmSystem = xmSystem;
    this.username = username;
    this.psw = psw;
    this.tokenType = tokenType;
    this.amazonToken = amazonToken;
    this.lis = lis;
  }
  
  public void run()
  {
    ThreadUtil.setThreadCurName("xmLogin thread");
    this.xmSystem.mSysLogger.log("@xmLogin begin login exec");
    try
    {
      // The IP-change listener takes this same semaphore before reconfiguring the manager IP. If
      // acquire throws, the stack trace is printed and the login still proceeds.
      this.xmSystem.mRelocateSem.acquire();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    this.xmSystem.mSysLogger.log("@xmLogin mRelocateSem.acquired");
    try
    {
      this.xmSystem.mSysLogger.log("@xmLogin begin login");
      XmSysDataDef.XmLoginInfo loginInfo = new XmSysDataDef.XmLoginInfo();
      // The username goes to the native call in platform form; the name stored on the returned
      // account is converted back before anyone sees it.
      loginInfo.username = AppTypeUtil.toPlatformUsername(this.username);
      loginInfo.psw = this.psw;
      loginInfo.localeLang = AppTypeUtil.gennerateNativeLang(this.xmSystem.mContext);
      loginInfo.platformType = XmConfig.AppTypeId;
      loginInfo.usertype = 1;
      loginInfo.mTokenType = this.tokenType;
      loginInfo.token = this.amazonToken;
      this.xmSystem.mSysLogger.log("@xmLogin tokentype:" + loginInfo.mTokenType);
      // A null return means the login failed; the details are read afterwards through xmGetErrInfo
      // rather than returned here.
      this.xmSystem.mLoginedAccount = this.xmSystem.mNativeApi.native_xmLogin(loginInfo);
      if (this.xmSystem.mLoginedAccount != null)
      {
        this.xmSystem.mLoginedAccount.setmUsername(AppTypeUtil.getUsernameFromPlatformName(this.xmSystem.mLoginedAccount.getmUsername()));
        c.c(a_2.Login, new b_2[] { new b_2("log", "#native_xmLogin suc!"), new b_2("countrycode", this.xmSystem.mCountryCode), new b_2("servercode", this.xmSystem.mServerCode) });
        // the relocate semaphore is released by the device list callback
        this.xmSystem.getDeviceAfterLoginSucceed(this.lis, this.xmSystem.mLoginedAccount);
        this.xmSystem.mSysLogger.log("@xmLogin login suc:" + loginInfo.username);
      }
      else
      {
        XmErrInfo errInfo = this.xmSystem.xmGetErrInfo();
        c.c(a_2.Login, new b_2[] { new b_2("errcode", "" + errInfo.errCode) });
        this.lis.onErr(errInfo);
        // This release happens only on this failure path, because no device list callback will run
        // to release the permit.
        this.xmSystem.mRelocateSem.release();
        this.xmSystem.mSysLogger.log("@xmLogin login err username:{} id:{} code:{} describe:{}", new Object[] { loginInfo.username, Long.valueOf(errInfo.errId), Long.valueOf(errInfo.errCode), errInfo.discribe });
      }
    }
    catch (Exception e)
    {
      this.xmSystem.mSysLogger.log("@xmLogin exception " + e.getMessage());
      c.c(a_2.Login, new b_2[] { new b_2("log", "#native_xmLogin Exception:" + e.getMessage()), new b_2("errcode", "-1") });
      // An exception thrown anywhere in the try block, including inside the native login, lands
      // here and releases the permit before the listener is told.
      this.xmSystem.mRelocateSem.release();
      this.lis.onErr(this.xmSystem.xmGetErrInfo());
    }
    this.xmSystem.mLoginTask = null;
  }
}
