/*
 * Combines audio switch control and stream decoding with a readiness check.
 */
package com.nordaren.core.view.decoderView;

public interface IAudioDecoder extends IXmAudioDecoderCtrl,IXmDecoder {
    /***
     * 判断解码器是否已经准备解码
     * @return
     */
    boolean isReadyToDecode();
}
