/*
 * Looks up a drawable of the given context's package by its resource name, at run time.
 */
package com.nordaren.utils;

import android.content.Context;

public class HostResourceUtil {
    /**
     * 按名字查宿主应用的 drawable 资源；没有该资源时返回 -1
     */
    public static int getDrawableId(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // getIdentifier yields 0 for an unknown name.
        return id == 0 ? -1 : id;
    }
}
