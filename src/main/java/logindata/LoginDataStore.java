/*
 * Keeps login details in one private SharedPreferences file. saveLoginData writes every field and
 * turns auto login on, getLoginData rebuilds them, and the other methods read or write single
 * values. Every write uses commit, so it reaches storage before the method returns.
 */
package logindata;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrelio.model.XmDataLogin;
import com.pelrelio.model.XmLoginExtraInfo;

/**
 * 保存自动登录所需的登录信息
 */
public class LoginDataStore {
    private static final String PREFS = "login_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Only opens the preferences file, so that its loading starts before later calls.
        prefs(context);
    }

    public static void setAutoLogin(Context context, boolean auto) {
        prefs(context).edit().putBoolean("auto_login", auto).commit();
    }

    public static boolean isAutoLogin(Context context) {
        return prefs(context).getBoolean("auto_login", false);
    }

    public static XmDataLogin getLoginData(Context context) {
        SharedPreferences p = prefs(context);
        // A missing login_way means no saved login, and null is returned even if other keys exist.
        // Any other missing key falls back to its default.
        if (!p.contains("login_way")) {
            return null;
        }
        XmDataLogin data = new XmDataLogin(p.getInt("login_way", 0), p.getString("account", ""),
                p.getString("password", ""), p.getString("img_head", ""), p.getString("nickname", ""), p.getString("phone", ""));
        data.mgrIp = p.getLong("mgr_ip", 0);
        return data;
    }

    /**
     * 保存登录信息，下次启动时据此自动登录
     */
    public static void saveLoginData(Context context, XmDataLogin data) {
        // Saving also switches auto login on, so setAutoLogin(false) has to run afterwards to keep
        // it off. user_id from saveLoginExtraInfo lives in the same file, but getLoginData does
        // not read it.
        prefs(context).edit()
                .putInt("login_way", data.loginWay)
                .putString("account", data.account)
                .putString("password", data.password)
                .putLong("mgr_ip", data.mgrIp)
                .putString("img_head", data.imgHead)
                .putString("nickname", data.nickname)
                .putString("phone", data.phone)
                .putBoolean("auto_login", true)
                .commit();
    }

    public static void saveLoginExtraInfo(Context context, XmLoginExtraInfo info) {
        prefs(context).edit().putInt("user_id", info.getUserId()).commit();
    }

    public static long getFirstLoginTime(Context context) {
        // 0 means that no first login time has been stored.
        return prefs(context).getLong("first_login_time", 0);
    }

    public static void setFirstLoginTime(Context context, long time) {
        prefs(context).edit().putLong("first_login_time", time).commit();
    }
}
