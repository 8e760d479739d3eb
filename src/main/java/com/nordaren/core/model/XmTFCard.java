package com.nordaren.core.model;

/**
 * One TF card in the camera: its free space in MB and its state.
 */
public class XmTFCard {
    private int mState;
    private int mFreeSize;

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public int getFreeSize() {
        return mFreeSize;
    }

    public void setFreeSize(int freeSize) {
        mFreeSize = freeSize;
    }
}
