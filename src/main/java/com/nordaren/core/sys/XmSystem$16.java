/*
 * Removes one user's share of a device through the native API. A false result gives onErr with
 * XmSystem's error info. A true result logs the camera id and gives onSuc. mDeleteShareTask is
 * cleared after the listener on both paths.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ThreadUtil;

class XmSystem$16
  implements Runnable
{
  final XmSystem xmSystem;
  final int cameraId;
  final int toUserId;
  final OnXmSimpleListener lis;

  XmSystem$16(XmSystem xmSystem, int cameraId, int toUserId, OnXmSimpleListener lis)
  {
    this.xmSystem = xmSystem;
    this.cameraId = cameraId;
    this.toUserId = toUserId;
    this.lis = lis;
  }
  
  public void run()
  {
    ThreadUtil.setThreadCurName("xmDeleteShareDevice thread");
    if (!this.xmSystem.mNativeApi.native_xmDeleteShareDevice(this.cameraId, this.toUserId))
    {
      this.lis.onErr(this.xmSystem.xmGetErrInfo());
      this.xmSystem.mDeleteShareTask = null;
      return;
    }
    this.xmSystem.mSysLogger.log("@xmDeleteShareDevice suc cameraid:" + this.cameraId);
    this.lis.onSuc();
    this.xmSystem.mDeleteShareTask = null;
  }
}
