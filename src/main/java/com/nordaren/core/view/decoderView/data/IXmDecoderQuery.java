package com.nordaren.core.view.decoderView.data;

/**
 * 查询解码器当前状态
 */
public interface IXmDecoderQuery {
    XmDecoderState getState();
}
