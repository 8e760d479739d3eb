package com.nordaren.core.sysInterface;

import android.text.format.Time;

public interface IXmPlaybackCameraCtrl {
    /** Forgets the camera passwords this controller holds. */
    void clearSecurityPsw();

    /**
     * Plays the camera's recording from begin into the decoder set with XmSystem.setDecoder; false
     * with the error in xmGetErrInfo (no recording at begin among them).
     */
    boolean xmStart(int cameraId, Time begin);

    /** Stops the stream this controller started. */
    boolean xmStop();
}
