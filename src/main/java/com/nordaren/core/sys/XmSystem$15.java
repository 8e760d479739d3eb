/*
 * Shares a device through the native API, passing the camera id, uuid, the current account's
 * credentials and the target user. Both usernames are converted to platform form. A non-null
 * Integer is the share id and goes to onSuc. Null means failure and goes to onErr with XmSystem's
 * error info. mShareTask is cleared on both paths after the listener returns.
 */
package com.nordaren.core.sys;

import com.nordaren.core.myutils.AppTypeUtil;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ThreadUtil;

class XmSystem$15
  implements Runnable
{
  final XmSystem xmSystem;
  final int cameraId;
  final String uuid;
  final String toUsername;
  final OnXmListener lis;

  XmSystem$15(XmSystem xmSystem, int cameraId, String uuid, String toUsername, OnXmListener lis)
  {
    this.xmSystem = xmSystem;
    this.cameraId = cameraId;
    this.uuid = uuid;
    this.toUsername = toUsername;
    this.lis = lis;
  }
  
  public void run()
  {
    ThreadUtil.setThreadCurName("xmShareDevice thread");
    Integer shareId = this.xmSystem.mNativeApi.native_xmShareDevice(this.cameraId, this.uuid, AppTypeUtil.toPlatformUsername(this.xmSystem.xmGetCurAccount().getmUsername()), this.xmSystem.xmGetCurAccount().getmPsw(), AppTypeUtil.toPlatformUsername(this.toUsername));
    if (shareId == null)
    {
      this.lis.onErr(this.xmSystem.xmGetErrInfo());
      this.xmSystem.mShareTask = null;
      return;
    }
    this.lis.onSuc(shareId);
    this.xmSystem.mShareTask = null;
  }
}
