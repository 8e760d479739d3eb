/*
 * Deletes a device by camera id and uuid through the native API. On failure only onErr runs. On
 * success onSuc runs first, and then the camera's entries are dropped from mInfoManagers and
 * mTalkManagers, so those managers still exist while the listener runs. mDeleteTask is cleared on
 * both paths.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ThreadUtil;

class XmSystem$18
  implements Runnable
{
  final XmSystem xmSystem;
  final int cameraId;
  final String uuid;
  final OnXmSimpleListener lis;

  XmSystem$18(XmSystem xmSystem, int cameraId, String uuid, OnXmSimpleListener lis)
  {
    this.xmSystem = xmSystem;
    this.cameraId = cameraId;
    this.uuid = uuid;
    this.lis = lis;
  }
  
  public void run()
  {
    ThreadUtil.setThreadCurName("xmDeleteDevice thread");
    boolean ires = this.xmSystem.mNativeApi.native_xmDeleteDevice(this.cameraId, this.uuid);
    if (!ires)
    {
      this.lis.onErr(this.xmSystem.xmGetErrInfo());
      this.xmSystem.mDeleteTask = null;
      return;
    }
    this.lis.onSuc();
    // Boxing the id selects remove(Object), so the id is matched as a key or element, never used
    // as a position.
    this.xmSystem.mInfoManagers.remove(Integer.valueOf(this.cameraId));
    this.xmSystem.mTalkManagers.remove(Integer.valueOf(this.cameraId));
    this.xmSystem.mDeleteTask = null;
  }
}
