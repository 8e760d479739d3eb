/*
 * Manager base holding a camera id, set at construction and changeable through setCameraId.
 */
package com.nordaren.core.sys;

public class XmBaseDevManager extends XmBaseManager {
    protected int mCameraId;

    protected XmBaseDevManager(int id){
        mCameraId = id;
    }

    void setCameraId(int cameraId){
        mCameraId = cameraId;
    }
}
