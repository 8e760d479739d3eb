/*
 * Stores one agreement flag in its own private preferences file. isAgreed stays false until
 * setAgreed(true) runs, and setAgreed commits synchronously.
 */
package logindata;

import android.content.Context;

/**
 * 用户是否已同意隐私政策与用户协议
 */
public class PrivacyPolicyHelper {
    private static final String PREFS = "privacy_policy";
    private static final String KEY_AGREED = "agreed";

    public static boolean isAgreed(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false);
    }

    public static void setAgreed(Context context, boolean agreed) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREED, agreed).commit();
    }
}
