/*
 * Sets up crash capture at most once per process. init checks the static flag, switches to the
 * application context and asks shouldEnableCrashReport whether capture is allowed. It then claims
 * the flag under LOCK and passes a builder to k_2.b. That builder carries one listener that logs
 * the crash path and kills the process.
 */
package com.pelrelio.biz;

import android.content.Context;

import app.puwell.util.log.LogUtil;

import com.blankj.utilcode.util.b_2;
import com.pelrelio.base.ActivityUtil;
import com.pelrelio.base.PelrelioApplication;

import paths.AppPaths;
import logindata.PrivacyPolicyHelper;

import xcrash.k_2;

public class CrashReporter {
    public static boolean initialized = false;
    public static final Object LOCK = new Object();

    public static void init(Context context) {
        if (initialized) {
            return;
        }

        context = context.getApplicationContext();

        // This check runs before the flag is set, so a call refused here leaves initialized false
        // and a later call, for example after the policy is agreed, can still go on.
        if (!shouldEnableCrashReport(context)) {
            return;
        }

        synchronized (LOCK) {
            // Rechecked inside the lock so that two threads that both pass the first check cannot
            // both continue.
            if (initialized) {
                return;
            }
            initialized = true;
        }

        PelrelioApplication.onCrashReportInit();

        // Logs where the crash was written, then terminates the process
        xcrash.e onCrashListener = new xcrash.e() {
            @Override
            public void a(String logPath, String emergency) {
                LogUtil.d("onCrash() logPath: " + logPath + ", emergency: " + emergency);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        };

        // The same listener object is handed to the builder methods e, k and a, so each of those
        // callbacks ends in the log line and the process kill.
        k_2.b(context, new k_2.a_2()
                .d(b_2.c())
                .h(true).g(10).f(10)
                .e(onCrashListener)
                .n(true).m(10).l(10)
                .k(onCrashListener)
                .c(true).b(10)
                .a(onCrashListener)
                .i(AppPaths.getCrashLogDir(context)).j(1000));
    }

    public static boolean shouldEnableCrashReport(Context context) {
        Context applicationContext = context.getApplicationContext();
        boolean shouldEnable;
        // Only the othermarket channel depends on privacy agreement; every other channel enables
        // reporting unconditionally.
        if (ActivityUtil.isChannel("othermarket")) {
            shouldEnable = PrivacyPolicyHelper.isAgreed(applicationContext);
        } else {
            shouldEnable = true;
        }
        return shouldEnable;
    }
}
