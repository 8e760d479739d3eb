/*
 * Makes a root view fit the system windows and, on API levels that support it, switches the status
 * bar or navigation bar to dark icons.
 */
package com.pelrelio.base;

import android.os.Build;
import android.view.View;

/**
 * 状态栏与导航栏
 */
public class SystemBarUtil {
    /**
     * @param root 界面根布局，内容留在系统栏之外
     * @param lightStatusBar 状态栏使用深色图标
     * @param lightNavigationBar 导航栏使用深色图标
     */
    public static void setupBars(View root, boolean lightStatusBar, boolean lightNavigationBar) {
        if (root == null) {
            return;
        }
        root.setFitsSystemWindows(true);
        // Starts from the view's current flags, so flags set elsewhere are kept; a false argument
        // never clears a light flag.
        int flags = root.getSystemUiVisibility();
        // The light status bar flag exists from API 23 (M) on.
        if (lightStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // The light navigation bar flag exists from API 26 (O) on.
        if (lightNavigationBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        root.setSystemUiVisibility(flags);
    }
}
