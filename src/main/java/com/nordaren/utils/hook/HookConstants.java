/*
 * Holds a public, static, non-final log tag that the hook classes pass to LogUtils.
 */
package com.nordaren.utils.hook;

public class HookConstants {
    public static String TAG = "_HOOK_";
}
