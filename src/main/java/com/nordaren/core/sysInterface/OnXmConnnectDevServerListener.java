/*
 * Maps onSuc and onErr onto onSuccess and onFailure, so implementers write only those two.
 * onSuccess always gets null when called from onSuc.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * The app's form of the listener of xmConnectToDevServer.
 */
public interface OnXmConnnectDevServerListener extends OnXmSimpleListener {
    void onSuccess(Object result);

    void onFailure(XmErrInfo errInfo);

    @Override
    default void onSuc() {
        onSuccess(null);
    }

    @Override
    default void onErr(XmErrInfo errInfo) {
        onFailure(errInfo);
    }
}
