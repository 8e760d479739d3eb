package com.nordaren.utils.hook;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.nordaren.utils.log.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Logs each execStartActivity and forwards the call to the wrapped Instrumentation.
 */
public class XmInstrumentationProxy extends Instrumentation{
    Instrumentation mInstrumentation;

    public XmInstrumentationProxy(Instrumentation inst){
        mInstrumentation = inst;
    }

    /**
     * This matches the framework's hidden signature, so framework calls dispatch here. It returns
     * null when the wrapped method can't be reached; an error the wrapped start throws (no
     * matching activity, a denied permission) reaches the caller.
     */
    public Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread,
                                                            IBinder token, Activity target, Intent intent,
                                                            int requestCode, Bundle options){
        LogUtils.e(HookConstants.TAG, "====execStartActivity=== " + target);
        //call the original method through reflect
        ActivityResult ar = null;
        try {
            // getDeclaredMethod searches only the runtime class itself. The wrapped object's class
            // must declare the method, not inherit it.
            Method m = mInstrumentation.getClass().getDeclaredMethod("execStartActivity",
                    new Class[]{Context.class, IBinder.class,IBinder.class,Activity.class,Intent.class, int.class, Bundle.class});
            ar = (ActivityResult) m.invoke(mInstrumentation, who, contextThread, token, target, intent, requestCode, options);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ar;
    }
}
