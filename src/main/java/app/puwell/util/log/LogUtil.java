package app.puwell.util.log;

import android.util.Log;

/**
 * The app's logging to logcat; messages name their class in a "[Class]" prefix.
 */
public class LogUtil {
    private static final String TAG = "puwell";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
