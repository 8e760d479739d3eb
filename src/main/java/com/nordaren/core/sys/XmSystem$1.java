/*
 * Forwards each log message from a NetAsyncTask to the owning XmSystem's mSysLogger, and drops the
 * message while that logger is null.
 */
package com.nordaren.core.sys;

import com.nordaren.utils.async.NetAsyncTask;

class XmSystem$1
  implements NetAsyncTask.TaskLogger
{
  final XmSystem xmSystem;

  XmSystem$1(XmSystem xmSystem)
  {
    this.xmSystem = xmSystem;
  }
  
  public void log(String message)
  {
    if (this.xmSystem.mSysLogger != null) {
      this.xmSystem.mSysLogger.log(message);
    }
  }
}
