package com.nordaren.core.view.decoderView.data;

/**
 * 解码器状态；value 的大小顺序被解码器用来比较：NoInit < Init < Stop < Start < pause
 */
public enum XmDecoderState {
    State_NoInit(0),
    State_Init(1),
    State_Stop(2),
    State_Start(3),
    State_pause(4);

    public final int value;

    XmDecoderState(int value) {
        this.value = value;
    }
}
