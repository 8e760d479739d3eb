/*
 * Stores the account in the private user_track preferences with apply, which writes in the
 * background, and then logs it.
 */
package track;

import android.content.Context;

import app.puwell.util.log.LogUtil;

/**
 * 记录当前使用应用的账号
 */
public class UserTrackHelper {
    public static void setUserAccount(Context context, String account) {
        context.getSharedPreferences("user_track", Context.MODE_PRIVATE).edit().putString("account", account).apply();
        LogUtil.i("[UserTrackHelper]user account: " + account);
    }
}
