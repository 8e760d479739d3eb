/*
 * Fetches the users a camera is shared with and converts each username from platform form before
 * passing the list to onSuc. A null list means failure and yields onErr with XmSystem's error
 * info.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.myutils.AppTypeUtil;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ThreadUtil;

import java.util.List;

class XmSystem$17
  implements Runnable
{
  final XmSystem xmSystem;
  final OnXmListener lis;
  final int cameraId;

  XmSystem$17(XmSystem xmSystem, OnXmListener lis, int cameraId)
  {
    this.xmSystem = xmSystem;
    this.lis = lis;
    this.cameraId = cameraId;
  }
  
  public void run()
  {
    ThreadUtil.setThreadCurName("xmGetDeviceSharedUsers thread");
    // With a null listener nothing is fetched and mGetShareInfoTask is left as it is, because both
    // the native call and the reset sit inside this check.
    if (this.lis != null)
    {
      List<XmSharedUserInfo> users = this.xmSystem.mNativeApi.native_xmGetDeviceSharedInfo(this.cameraId);
      if (users == null)
      {
        this.lis.onErr(this.xmSystem.xmGetErrInfo());
      }
      else
      {
        // Names are rewritten in place on the returned objects; an empty list passes through
        // unchanged.
        for (XmSharedUserInfo user : users) {
          user.setUsername(AppTypeUtil.getUsernameFromPlatformName(user.getUsername()));
        }
        this.lis.onSuc(users);
      }
      this.xmSystem.mGetShareInfoTask = null;
    }
  }
}
