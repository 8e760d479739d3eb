/*
 * Runs the native init with the given XmInitInfo on its own thread and stores the boolean result
 * in the shared AtomicBoolean, so another thread can read it.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmSysDataDef;

import java.util.concurrent.atomic.AtomicBoolean;

class XmSystem$3$1
  extends Thread
{
  final XmSystem$3 parent;
  final AtomicBoolean initResult;
  final XmSysDataDef.XmInitInfo initInfo;

  XmSystem$3$1(XmSystem$3 parent, AtomicBoolean initResult, XmSysDataDef.XmInitInfo initInfo)
  {
    this.parent = parent;
    this.initResult = initResult;
    this.initInfo = initInfo;
  }
  
  public void run()
  {
    // The thread is built without a Runnable, so Thread.run does nothing here before the native
    // call.
    super.run();
    this.initResult.set(this.parent.xmSystem.mNativeApi.native_xmInit(this.initInfo));
  }
}
