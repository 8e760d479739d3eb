/*
 * Routes each message that BaseHandler lets through, meaning the owner is alive and still useful,
 * to the abstract handleTargetMessage.
 */
package com.nordaren.utils.handler;

import android.os.Message;

/**
 * A BaseHandler whose messages arrive at handleTargetMessage.
 */
public abstract class WeakRefHandler<T> extends BaseHandler<T> {
    public WeakRefHandler(T target) {
        super(target);
    }

    @Override
    public void safeHandleMessage(T target, Message msg) {
        // Only reached after BaseHandler's liveness check, so target is not null here.
        handleTargetMessage(target, msg);
    }

    public abstract void handleTargetMessage(T target, Message msg);
}
