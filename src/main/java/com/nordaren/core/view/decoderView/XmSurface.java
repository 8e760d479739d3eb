/*
 * Wraps an Android Surface with a discard flag and one release observer. XmRender sets the flag
 * and notifies the observer when it releases or replaces the SurfaceTexture behind the Surface, so
 * holders know to request a new one.
 */
package com.nordaren.core.view.decoderView;

import android.view.Surface;

public class XmSurface {
    private SurfaceReleaseListener mListener;
    private Surface mSurface;
    private boolean isDiscard;

    public interface SurfaceReleaseListener {
        void onSurfaceRelease();
    }

    public XmSurface(Surface surface) {
        this.mSurface = surface;
        this.isDiscard = false;
    }

    public Surface getmSurface() {
        return this.mSurface;
    }

    public void setmSurface(Surface mSurface) {
        this.mSurface = mSurface;
    }

    public boolean isDiscard() {
        return this.isDiscard;
    }

    public void setDiscard(boolean discard) {
        this.isDiscard = discard;
    }

    /**
     * Only one observer is kept, and a later call replaces the earlier one.
     */
    public void setSurfaceReleaseObserver(SurfaceReleaseListener mListener) {
        this.mListener = mListener;
    }

    public void notifySurfaceRelease() {
        if (this.mListener != null) {
            this.mListener.onSurfaceRelease();
        }
    }
}
