/*
 * Combines the play-stream callback with decoder control, adding setters for a stream-rate
 * listener and a frame listener.
 */
package com.nordaren.core.view.decoderView.data;

import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.OnGetDetailStreamListener;
import com.nordaren.core.sysInterface.OnStreamRateListener;

public interface IMediaCoder extends XmSysDataDef.XmPlayStreamCallback, IXmDecoderCtrl {

     void setOnStreamRateListener(OnStreamRateListener listener);

     void setOnGetFrameListener(OnGetDetailStreamListener listener);

}
