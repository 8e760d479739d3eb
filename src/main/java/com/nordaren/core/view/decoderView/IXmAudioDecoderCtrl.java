/*
 * Adds switching audio on and off, and reading that switch, to general decoder control.
 */
package com.nordaren.core.view.decoderView;

import com.nordaren.core.view.decoderView.data.IXmDecoderCtrl;

public interface IXmAudioDecoderCtrl extends IXmDecoderCtrl
{
    /***
     * 设置声音开关
     * @param open
     */
    void audio_switch(boolean open);

    /***
     * 判断当前音频是否打开
     * @return
     */
    boolean isAudioSwitchOpen();
}
