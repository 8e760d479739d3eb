/*
 * Uses reflection on the framework's hidden android.app.ActivityThread to read or replace the
 * Instrumentation in its mInstrumentation field. The class is looked up once and kept. The current
 * ActivityThread object comes from its static currentActivityThread method. That object and the
 * fetched Instrumentation are held in weak references, so a collected value is simply looked up
 * again. Lookup failures are printed or logged and come back as null or false.
 */
package com.nordaren.utils.hook;

import android.app.Instrumentation;

import com.nordaren.utils.log.LogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {

    /**
     * Weak cache of the current ActivityThread; once it is cleared, the next call repeats the
     * reflective lookup.
     */
    private static WeakReference<Object> mActivityThreadRef;
    /**
     * Weak cache filled only by getACInstrumentation; hookACInstrumentation leaves it as it was.
     */
    private static WeakReference<Object> mInstrumentationRef;
    /**
     * Held strongly; it stays null after a failed lookup, so each later call tries Class.forName
     * again.
     */
    private static Class mActivityThreadClass;

    public static Class getActivityThreadClass() {
        if(mActivityThreadClass != null){
            return mActivityThreadClass;
        }else {
            try {
                mActivityThreadClass = Class.forName("android.app.ActivityThread");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return mActivityThreadClass;
        }
    }

    public static Object getActivityThreadInstance() {
        Object obj = null;
        if(mActivityThreadRef != null && mActivityThreadRef.get() != null){
            obj = mActivityThreadRef.get();
        }else {
            try {
                Class clz = getActivityThreadClass();
                if(clz != null) {
                    Method m = clz.getDeclaredMethod("currentActivityThread");
                    if (m != null) {
                        m.setAccessible(true);
                        // A null receiver works here only because currentActivityThread is static.
                        obj = m.invoke(null);
                    } else {
                        LogUtils.e(HookConstants.TAG, "android.app.ActivityThread.currentActivityThread method found error");
                    }
                }else{
                    LogUtils.e(HookConstants.TAG, "android.app.ActivityThread class found error");
                }
                // A null result is not cached, so a later call tries the lookup again.
                if(obj == null){
                    return obj;
                }else {
                    mActivityThreadRef = new WeakReference<>(obj);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    public static Instrumentation getACInstrumentation(){
        Instrumentation inst = null;
        Object obj = null;
        // A live cached instance is returned first; otherwise it is fetched through the
        // ActivityThread object's getInstrumentation method.
        if(mInstrumentationRef != null && mInstrumentationRef.get() != null){
            inst = (Instrumentation) mInstrumentationRef.get();
            obj = inst;
        }else {
            Class clz = getActivityThreadClass();
            Object activityThread = getActivityThreadInstance();
            if (activityThread != null && clz != null) {
                try {
                    Method m = clz.getDeclaredMethod("getInstrumentation");
                    if (m != null) {
                        m.setAccessible(true);
                        obj = m.invoke(activityThread);
                    } else {
                        LogUtils.e(HookConstants.TAG, "android.app.ActivityThread.getInstrumentation method found error");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Any reflection failure returns null and leaves the cache untouched.
                    return inst;
                }
                if (obj != null) {
                    mInstrumentationRef = new WeakReference<>(obj);
                }else {
                    return inst;
                }
                inst = (Instrumentation) obj;
            }
        }
        return inst;
    }

    /**
     * Writes inst into the ActivityThread's mInstrumentation field. Returns false when the class
     * or instance can't be found or the field lookup or write throws, and true otherwise.
     */
    public static boolean hookACInstrumentation(Instrumentation inst){
        boolean ret = true;
        Class clz = getActivityThreadClass();
        Object activityThread = getActivityThreadInstance();
        if(activityThread != null && clz != null){
            try {
                Field f = clz.getDeclaredField("mInstrumentation");
                if(f != null) {
                    f.setAccessible(true);
                    f.set(activityThread, inst);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                ret = false;
            }
        }else{
            ret = false;
        }
        return ret;
    }
}
