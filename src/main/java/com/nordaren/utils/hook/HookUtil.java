/*
 * Passes the given Instrumentation to ReflectUtil, which stores it in the current ActivityThread.
 */
package com.nordaren.utils.hook;

import android.app.Instrumentation;

public class HookUtil{
    public static boolean hookAcInstrumentation(Instrumentation instrumentation){
        return ReflectUtil.hookACInstrumentation(instrumentation);
    }
}
