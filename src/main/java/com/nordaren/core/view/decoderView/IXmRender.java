package com.nordaren.core.view.decoderView;

import android.graphics.Bitmap;

import com.nordaren.core.view.decoderView.data.IXmDecoderCtrl;

/**
 * 渲染接口
 */
public interface IXmRender {
    /***
     * 主码流
     */
    int TEX_MAIN=1;
    /***
     * 子码流
     */
    int TEX_SUB=2;
    /***
     * 无
     */
    int TEX_NULL=0;
    /***
     * 当前码流
     */
    int TEX_CUR=6;

    /***
     * 更换码流类型
     */
    boolean switchTexType(int curTex,int newTex);


    /***
     * 设置解码器
     * @param decoder
     */
    void setDecoder(IXmDecoderCtrl decoder);

    /***
     * 获得Surface对象
     * @param surfaceType
     * @return
     */
    XmSurface getSurface(int surfaceType);

    /***
     * 通过Bitmap对象显示
     * @param bitmap
     * @return
     */
    boolean playJpg(Bitmap bitmap);

    /***
     * 通过路径显示
     * @param path
     * @return
     */
    boolean playJpg(String path);

    /***
     * 通过数据流
     * @param jpgData
     * @return
     */
    boolean playJpg(byte[] jpgData);

    /***
     * 显示混合云台
     * @param path
     * @return
     */
    boolean playMixPTZJpg(String path);

    /***
     * 清除滞留画面
     */
    void clearTimeDraw();

    /***
     * 通知停止绘画Frame数据
     * @param enable
     */
    void setRenderEnable(boolean enable);

    /***
     * 设置是否Ffmpg解码
     * @param b
     */
    void setDecodeWithFFmpeg(boolean b);

    /***
     * 重新构建TextureSurface对象
     * @param bNew
     */
    void rebuildTextureSurface(boolean bNew);

    /***
     * 设置是否解码加密流
     * @param b
     */
    void setEncryption(boolean b);
}
