/*
 * Reacts to a manager address change by reconfiguring the native manager IP. This happens only
 * when XmSystem is initialised, the change is for the current server code and the new IP differs
 * from mMgrIp. mInitSem is held for the check and the reconfiguration, and mRelocateSem is held
 * around the native call, the same semaphore login holds until its device list result. Exceptions
 * are logged, and mInitSem is released in the finally block.
 */
package com.nordaren.core.sys;

class XmSystem$2
  implements XmInfoContainer.OnMgrAddressChangedListener
{
  final XmSystem xmSystem;

  XmSystem$2(XmSystem xmSystem)
  {
    this.xmSystem = xmSystem;
  }
  
  public void onIpChanged(String serverCode, String newIp)
  {
    this.xmSystem.mSysLogger.log("@onIpChanged mMgrIp:{} mServerCode:{}", new Object[] { this.xmSystem.mMgrIp, this.xmSystem.mServerCode });
    // Returns before any semaphore is taken while no manager IP or server code is known.
    if ((this.xmSystem.mMgrIp == null) || (this.xmSystem.mServerCode == null)) {
      return;
    }
    this.xmSystem.mSysLogger.log("@onIpChanged,serverCode:{} newIP:{} mServerCode:{} mMgrIp:{}", new Object[] { serverCode, newIp, this.xmSystem.mServerCode, this.xmSystem.mMgrIp });
    try
    {
      this.xmSystem.mSysLogger.log("@onIpChanged,mInitSem.acquire");
      this.xmSystem.mInitSem.acquire();
      // Example: a serverCode equal to mServerCode with a newIp equal to mMgrIp leaves the native
      // configuration untouched.
      if ((this.xmSystem.mbInit) && (serverCode.equals(this.xmSystem.mServerCode)) && (!this.xmSystem.mMgrIp.equals(newIp)))
      {
        this.xmSystem.mSysLogger.log("@onIpChanged,mRelocateSem.acquire");
        this.xmSystem.mRelocateSem.acquire();
        this.xmSystem.mNativeApi.native_xmReConfigMgrIp(newIp);
        this.xmSystem.mRelocateSem.release();
        this.xmSystem.mSysLogger.log("@onIpChanged,mRelocateSem.release");
      }
      return;
    }
    catch (Exception e)
    {
      this.xmSystem.mSysLogger.log(e);
    }
    finally
    {
      this.xmSystem.mInitSem.release();
    }
  }
}
