package com.nordaren.utils.handler;

import android.os.Message;

/**
 * A BaseHandler whose messages arrive at onMessage, which hands them to handleOwnerMessage unless
 * a subclass overrides it.
 */
public abstract class WeakHandler<T> extends BaseHandler<T> {
    public WeakHandler(T owner) {
        super(owner);
    }

    @Override
    public void safeHandleMessage(T owner, Message msg) {
        onMessage(owner, msg);
    }

    public void onMessage(T owner, Message msg) {
        handleOwnerMessage(owner, msg);
    }

    public void handleOwnerMessage(T owner, Message msg) {
    }
}
