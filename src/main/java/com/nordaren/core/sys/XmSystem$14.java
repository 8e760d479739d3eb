/*
 * Runs the manager sign-in through the native API. On success it sets mMgrConnectState to true,
 * passes that state to every registered connection-state listener, then calls the caller's onSuc.
 * On failure no state changes and only the caller's onErr runs, with XmSystem's error info.
 * mMgrSignInTask is cleared at the end.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ThreadUtil;

import java.util.Iterator;

class XmSystem$14
  implements Runnable
{
  final XmSystem xmSystem;
  final OnXmSimpleListener lis;

  XmSystem$14(XmSystem xmSystem, OnXmSimpleListener lis)
  {
    this.xmSystem = xmSystem;
    this.lis = lis;
  }
  
  public void run()
  {
    ThreadUtil.setThreadCurName("xmMgrSignin thread");
    boolean bRes = this.xmSystem.mNativeApi.native_xmMgrSignin();
    this.xmSystem.mSysLogger.log("@xmMgrSignin==bres:" + bRes);
    // With a null lis, only the caller's callbacks are skipped.
    if (bRes)
    {
      this.xmSystem.mMgrConnectState = true;
      // Iteration holds the list's monitor, so any code that changes mMgrConnectLis under the same
      // lock waits until all listeners have been told.
      synchronized ( this.xmSystem.mMgrConnectLis)
      {
        Iterator<OnXmMgrConnectStateChangeListener> iterator = this.xmSystem.mMgrConnectLis.iterator();
        while (iterator.hasNext()) {
          iterator.next().onChange(this.xmSystem.mMgrConnectState);
        }
      }
      if (this.lis != null)
        this.lis.onSuc();
    }
    else if (this.lis != null)
    {
      this.lis.onErr(this.xmSystem.xmGetErrInfo());
    }
    this.xmSystem.mMgrSignInTask = null;
  }
}
