package com.nordaren.core.view.decoderView;

import android.graphics.Bitmap;

import com.nordaren.core.model.XmSysDataDef;

/**
 * 用于将流信息解析成Bitmap对象
 */
public interface IJpgDecoder extends IXmDecoder {
    /**
     * 解析流
     * @param stream
     * @return
     */
    Bitmap decodeToBitmap(XmSysDataDef.XmPlayStreamInfo stream);
}
