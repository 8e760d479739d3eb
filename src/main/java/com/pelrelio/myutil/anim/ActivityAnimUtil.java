/*
 * Swaps the pending activity transition for the platform fade-in and fade-out; call it right after
 * starting or finishing an activity.
 */
package com.pelrelio.myutil.anim;

import android.app.Activity;

/**
 * 打开界面时的进入动画
 */
public class ActivityAnimUtil {
    public static void enterAnim(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
