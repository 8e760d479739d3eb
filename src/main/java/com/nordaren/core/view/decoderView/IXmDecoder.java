/*
 * Decoder control plus a decode call that takes one play stream item and returns a boolean.
 */
package com.nordaren.core.view.decoderView;

import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.view.decoderView.data.IXmDecoderCtrl;

public interface IXmDecoder extends IXmDecoderCtrl
{
    boolean decode(XmSysDataDef.XmPlayStreamInfo stream);
}
