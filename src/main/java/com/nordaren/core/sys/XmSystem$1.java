package com.nordaren.core.sys;

import com.nordaren.utils.async.NetAsyncTask;

class XmSystem$1
  implements NetAsyncTask.TaskLogger
{
  final XmSystem xmSystem;

  XmSystem$1(XmSystem paramXmSystem)
  {
    this.xmSystem = paramXmSystem;
  }
  
  /**
   * Nothing is logged before mSysLogger is assigned.
   */
  public void log(String paramString)
  {
    if (this.xmSystem.mSysLogger != null) {
      this.xmSystem.mSysLogger.log(paramString);
    }
  }
}
