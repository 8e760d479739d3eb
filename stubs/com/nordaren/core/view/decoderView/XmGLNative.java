/*
 * Stand-in for the SDK's native GL drawer (the renderer behind XmRender). Not a renderer: it
 * hands out the texture ids that XmRender uploads into and keeps the draw mode and the time-board
 * switch, but draws nothing itself; onDrawFrame reports success while a surface exists.
 */
package com.nordaren.core.view.decoderView;

import android.opengl.GLES20;

public class XmGLNative {
    private final int[] mTextures = new int[5];
    private boolean mCreated;
    private int mDrawMode;
    private boolean mTimeboard;

    /** Makes the stream, border, pano, time and 2D textures in the current GL context. */
    public void onSurfaceCreate() {
        GLES20.glGenTextures(mTextures.length, mTextures, 0);
        mCreated = true;
    }

    public void onSurfaceChange(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    public void onSurfaceDestory() {
        mCreated = false;
    }

    /** 0 once a surface exists, -1 before. */
    public int onDrawFrame() {
        return mCreated ? 0 : -1;
    }

    public int getStreamTextureId(boolean recreate) {
        return mTextures[0];
    }

    public int getBorderTextureId() {
        return mTextures[1];
    }

    public int getPanoTextureId() {
        return mTextures[2];
    }

    public int getTimeTextureId() {
        return mTextures[3];
    }

    public int get2DTextureId() {
        return mTextures[4];
    }

    /** 0 stream, 1 2D image, 2 FFmpeg/YUV. */
    public int getDrawMode() {
        return mDrawMode;
    }

    public void setDrawMode(int mode) {
        mDrawMode = mode;
    }

    public void setTimeboardDrawable(boolean enable) {
        mTimeboard = enable;
    }
}
