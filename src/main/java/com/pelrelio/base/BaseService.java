/*
 * Base class for services that post work to the main thread.
 */
package com.pelrelio.base;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;

/**
 * 服务基类：主线程 Handler
 */
public abstract class BaseService extends Service {
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
}
