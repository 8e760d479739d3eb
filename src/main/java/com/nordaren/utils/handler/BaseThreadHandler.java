/*
 * Each owner gets its own background HandlerThread, created and started by buildup, with a handler
 * on its looper. Messages reach the SafeCallback only while a callback is set and the weakly held
 * owner is still alive. Any other message is dropped without notice. The callback can be set or
 * swapped from any thread.
 */
package com.nordaren.utils.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler on its own HandlerThread; quit it through getLooper().quit(). Messages go to the
 * SafeCallback, with the owner, while the owner lives.
 */
public class BaseThreadHandler<T> extends Handler {
    public interface SafeCallback {
        /**
         * handleMessage ignores the returned boolean.
         */
        boolean safeHandleMessage(Object obj, Message msg);
    }

    private final WeakReference<T> mOwnerRef;
    /**
     * Volatile because it is written from the caller's thread and read on the handler thread.
     */
    private volatile SafeCallback mCallback;

    private BaseThreadHandler(Looper looper, T owner) {
        super(looper);
        mOwnerRef = new WeakReference<>(owner);
    }

    public static <T> BaseThreadHandler<T> buildup(T owner) {
        // The thread is named after the owner's class, e.g. an owner of class Foo gives
        // "Foo-thread".
        HandlerThread thread = new HandlerThread(owner.getClass().getSimpleName() + "-thread");
        // The thread must be started first, since HandlerThread.getLooper returns null for a
        // thread that is not alive.
        thread.start();
        return new BaseThreadHandler<>(thread.getLooper(), owner);
    }

    public void setSafeCallback(SafeCallback callback) {
        mCallback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        T owner = mOwnerRef.get();
        // Read once into a local, so a concurrent setSafeCallback(null) cannot change it between
        // the check and the call.
        SafeCallback callback = mCallback;
        if (owner != null && callback != null) {
            callback.safeHandleMessage(owner, msg);
        }
    }
}
