package com.nordaren.core.sysInterface;

/**
 * 逐帧码流监听，由 IMediaCoder.setOnGetFrameListener 设置（本程序没有调用它的成员）
 */
public interface OnGetDetailStreamListener {
}
