// Stand-in for the app logging library app.puwell.util.log.LogUtil (not available here):
// the members the app calls, handing each line on to the project's own com.nordaren.utils.log.LogUtils.
package app.puwell.util.log;

import com.nordaren.utils.log.LogUtils;

public class LogUtil {
    private static final String TAG = "Pelrelio";

    public static void d(String msg) {
        LogUtils.d(TAG, msg);
    }

    public static void i(String msg) {
        LogUtils.d(TAG, msg);
    }

    public static void i(String format, Object... args) {
        LogUtils.d(TAG, String.format(format, args));
    }

    public static void w(String msg) {
        LogUtils.e(TAG, msg);
    }

    public static void e(String msg) {
        LogUtils.e(TAG, msg);
    }
}
