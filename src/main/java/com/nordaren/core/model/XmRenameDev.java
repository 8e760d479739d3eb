package com.nordaren.core.model;

/**
 * A camera's new name, as the native layer reports a rename.
 */
public class XmRenameDev {
    private final int mCameraId;
    private final String mNewName;

    public XmRenameDev(int cameraId, String newName) {
        mCameraId = cameraId;
        mNewName = newName;
    }

    public int getCameraId() {
        return mCameraId;
    }

    public String getNewName() {
        return mNewName;
    }
}
