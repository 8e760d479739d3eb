package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Like OnXmListener, but an error also names what it is about.
 */
public interface OnXmDetailListener<T, E> {
    void onSuc(T t);

    void onErr(E e, XmErrInfo errInfo);
}
