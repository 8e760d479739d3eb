package com.nordaren.core.view.decoderView.data;

/**
 * 解码器的生命周期控制：init → start（可 pause）→ stop → unit
 */
public interface IXmDecoderCtrl {
    boolean init_decode();

    boolean unit_decode();

    boolean start_decode();

    boolean stop_decode();

    boolean pause_decode(boolean pause);

    IXmDecoderQuery getStateQueryer();
}
