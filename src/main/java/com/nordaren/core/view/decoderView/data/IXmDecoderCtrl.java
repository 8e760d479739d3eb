package com.nordaren.core.view.decoderView.data;

/**
 * Controls a decoder's life (init, start, pause, stop).
 */
public interface IXmDecoderCtrl {
}
