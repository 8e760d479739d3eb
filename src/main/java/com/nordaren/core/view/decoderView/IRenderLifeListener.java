/*
 * Receives pause, resume and destroy notices for a render holder, each with its object.
 */
package com.nordaren.core.view.decoderView;

/**
 * 针对包含Render对象的Holder对象，对接口方法的生命周期进行的通知
 */

public interface IRenderLifeListener {
    void onPause(Object obj);

    void onResume(Object obj);

    void onDestoryed (Object obj);
}
