// Stand-in for the blankj utility library's app-version helper, which is not available here:
// c() gives the running app's version name from its package info ("" when unknown).
package com.blankj.utilcode.util;

import android.app.Application;

public class b_2 {
    public static String c() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
