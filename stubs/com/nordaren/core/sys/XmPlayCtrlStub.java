/*
 * Stand-in for the play controllers that the camera SDK's native library hands out (real-time
 * play, playback, recorded files). Not a player: it reads no media and holds no passwords.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;

class XmPlayCtrlStub implements IXmRealplayCameraCtrl, IXmPlaybackCameraCtrl, IXmFilePlayCtrl {
    @Override
    public void clearSecurityPsw() {
    }

    /** Recorded files of this stand-in are never encrypted. */
    @Override
    public int getFileSecurityType(String path) {
        return 0;
    }
}
