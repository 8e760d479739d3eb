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

  XmSystem$19(XmSystem paramXmSystem, int paramInt, OnXmListener paramOnXmListener)
  {
    this.xmSystem = paramXmSystem;
    this.cameraId = paramInt;
    this.lis = paramOnXmListener;
  }
  
  /**
   * A null version means the query failed. Either way, the task field is cleared after the
   * callback.
   */
  public void run()
  {
    ThreadUtil.setThreadCurName("xmGetDeviceVersion thread");
    XmDeviceVersion localXmDeviceVersion = this.xmSystem.mNativeApi.native_xmGetDeviceVersion(this.cameraId);
    if (localXmDeviceVersion == null) {
      this.lis.onErr(this.xmSystem.xmGetErrInfo());
    } else {
      this.lis.onSuc(localXmDeviceVersion);
    }
    // Cleared so a new version query can be started.
    this.xmSystem.mGetDeviceVersionTask = null;
  }
}
