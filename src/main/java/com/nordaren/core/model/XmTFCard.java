package com.nordaren.core.model;

/**
 * One TF card in the camera: its sizes in MB and its state.
 */
public class XmTFCard {
    private int mState;
    private int mTotalSize;
    private int mFreeSize;

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public int getTotalSize() {
        return mTotalSize;
    }

    public void setTotalSize(int totalSize) {
        mTotalSize = totalSize;
    }

    public int getFreeSize() {
        return mFreeSize;
    }

    public void setFreeSize(int freeSize) {
        mFreeSize = freeSize;
    }
}
