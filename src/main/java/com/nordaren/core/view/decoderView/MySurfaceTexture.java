/*
 * Wraps the platform SurfaceTexture so that release runs at most once per instance, and errors
 * from updateTexImage and finalize are printed instead of thrown. The other overrides pass
 * straight through to the base class.
 */
package com.nordaren.core.view.decoderView;

import android.graphics.SurfaceTexture;
import android.os.Handler;

/**
 * SurfaceTexture的包装类。
 */
public class MySurfaceTexture extends SurfaceTexture {
    public MySurfaceTexture(int texName) {
        super(texName);
    }

    private boolean isReleased = false;

    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        }catch(Throwable e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void attachToGLContext(int texName) {
        super.attachToGLContext(texName);
    }

    @Override
    public void detachFromGLContext() {
        super.detachFromGLContext();
    }

    @Override
    public void setDefaultBufferSize(int width, int height) {
        super.setDefaultBufferSize(width, height);
    }

    @Override
    public void releaseTexImage() {
        super.releaseTexImage();
    }

    @Override
    public void setOnFrameAvailableListener(OnFrameAvailableListener listener) {
        super.setOnFrameAvailableListener(listener);
    }

    @Override
    public void setOnFrameAvailableListener(OnFrameAvailableListener listener, Handler handler) {
        super.setOnFrameAvailableListener(listener, handler);
    }

    @Override
    public void getTransformMatrix(float[] mtx) {
        super.getTransformMatrix(mtx);
    }

    @Override
    public long getTimestamp() {
        return super.getTimestamp();
    }

    /**
     * The isReleased flag makes any later release call return without reaching the base release.
     */
    @Override
    public void release() {
        if(!isReleased) {
            isReleased = true;
            super.release();
        }
    }

    @Override
    public void updateTexImage() {
        // Exceptions are printed and swallowed here, so callers see no failure when the frame
        // update does not happen.
        try {
            super.updateTexImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
