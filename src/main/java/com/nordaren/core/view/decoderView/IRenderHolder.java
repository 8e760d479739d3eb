package com.nordaren.core.view.decoderView;

/**
 * 显示Render的载体化对象需要实现的接口
 */

public interface IRenderHolder {

    /***
     * 获取内部包含的Render对象
     * @return
     */
    IXmRender getRender();
    /***
     * 设置Render生命周期委托对象
     * @param lifeDelecgate
     */
    void setLifeDelegate(final IRenderLifeListener lifeDelecgate, final Object obj);
}
