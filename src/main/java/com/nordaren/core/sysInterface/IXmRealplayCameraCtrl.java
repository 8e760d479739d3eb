package com.nordaren.core.sysInterface;

public interface IXmRealplayCameraCtrl {
    /** Forgets the camera passwords this controller holds. */
    void clearSecurityPsw();

    /**
     * Starts the camera's live stream into the decoder set with XmSystem.setDecoder; false with
     * the error in xmGetErrInfo.
     */
    boolean xmStart(int cameraId);

    /** Stops the stream this controller started. */
    boolean xmStop();
}
