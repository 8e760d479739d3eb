/*
 * Fetches one camera's device version through the native API and reports it. Null gives onErr with
 * XmSystem's error info; any other value goes to onSuc. mGetDeviceVersionTask is cleared after
 * either callback.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmDeviceVersion;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ThreadUtil;

class XmSystem$19
  implements Runnable
{
  final XmSystem xmSystem;
  final int cameraId;
  final OnXmListener lis;

  XmSystem$19(XmSystem xmSystem, int cameraId, OnXmListener lis)
  {
    this.xmSystem = xmSystem;
    this.cameraId = cameraId;
    this.lis = lis;
  }
  
  public void run()
  {
    ThreadUtil.setThreadCurName("xmGetDeviceVersion thread");
    XmDeviceVersion version = this.xmSystem.mNativeApi.native_xmGetDeviceVersion(this.cameraId);
    if (version == null) {
      this.lis.onErr(this.xmSystem.xmGetErrInfo());
    } else {
      this.lis.onSuc(version);
    }
    this.xmSystem.mGetDeviceVersionTask = null;
  }
}
