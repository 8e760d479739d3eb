package com.nordaren.utils.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread Handler that holds its owner weakly. Each message goes to safeHandleMessage while the
 * owner lives and, when the owner is a BaseHandlerRef, while it is still useful.
 */
public class BaseHandler<T> extends Handler {
    protected final WeakReference<T> targetRef;

    public BaseHandler(T owner) {
        super(Looper.getMainLooper());
        targetRef = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        T owner = targetRef.get();
        if (owner != null && !(owner instanceof BaseHandlerRef && !((BaseHandlerRef) owner).isRefUseful())) {
            safeHandleMessage(owner, msg);
        }
    }

    public void safeHandleMessage(T owner, Message msg) {
    }
}
