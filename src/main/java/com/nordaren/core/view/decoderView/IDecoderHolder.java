package com.nordaren.core.view.decoderView;

import com.nordaren.core.view.decoderView.data.IMediaCoder;

/**
 * Holds the decoder that the camera's stream goes to.
 */
public interface IDecoderHolder {
    void setDecoder(IMediaCoder decoder);

    IMediaCoder getDecoder();
}
