/*
 * Shows a short toast from a string resource or from plain text. All three entry points end in
 * showTextToast. A resource id is turned into text on the caller's thread. The toast itself is
 * built on the main looper, either at once or through a shared static handler. Only the
 * application context is captured, so a posted toast does not keep the caller's context alive.
 */
package com.nordaren.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示；可在任何线程调用，提示总在主线程显示
 */
public class ToastUtil {
    /**
     * Bound to the main looper at class load, so it can be created and used from any thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, int resId) {
        showTextToast(context, context.getString(resId));
    }

    public static void toastShort(Context context, int resId) {
        showTextToast(context, context.getString(resId));
    }

    public static void toastShort(Context context, String text) {
        showTextToast(context, text);
    }

    public static void showTextToast(Context context, final String text) {
        // The Runnable may run later, so it holds the application context and not the passed one.
        final Context appContext = context.getApplicationContext();
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
            }
        };
        // Already on the main thread: the toast shows now, without waiting for a queue turn.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            sMainHandler.post(show);
        }
    }
}
