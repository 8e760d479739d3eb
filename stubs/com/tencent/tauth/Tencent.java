// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.Tencent), which is not available here:
// there is no QQ app on this host, so login answers, on the main thread, as if the QQ user signed
// in on the phone were the first QQ identity (loginWay 11) of the cloud seed stubs/xm_cloud.json
// (system property "xm.cloud.file" points at another file); a session set through
// setOpenId/setAccessToken that has not expired is answered as it is.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.json.JSONException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Tencent {
    /** lifetime of a token this stand-in hands out, in seconds */
    public static final long TOKEN_LIFETIME = 7776000;

    public String mOpenId;
    public String mAccessToken;
    public long mExpiresAt;

    public static Tencent createInstance(String appId, Context context) {
        return appId == null || appId.isEmpty() ? null : new Tencent();
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public void setAccessToken(String token, String expiresIn) {
        mAccessToken = token;
        mExpiresAt = System.currentTimeMillis() / 1000 + Long.parseLong(expiresIn);
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        final org.json.JSONObject response = new org.json.JSONObject();
        long now = System.currentTimeMillis() / 1000;
        try {
            if (mOpenId != null && mAccessToken != null && mExpiresAt > now) {
                response.put("ret", 0).put("openid", mOpenId).put("access_token", mAccessToken).put("expires_in", mExpiresAt - now);
            } else {
                JSONObject identity = signedInIdentity(11);
                if (identity == null) {
                    response.put("ret", 100030);
                } else {
                    response.put("ret", 0).put("openid", identity.getString("openId"))
                            .put("access_token", identity.getString("token")).put("expires_in", TOKEN_LIFETIME);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }

    /** The answer of QQ arrives through login's listener here, never through an activity result. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** The first identity of this login way in the seed: the one signed in on the phone, or null. */
    public static JSONObject signedInIdentity(int loginWay) {
        try {
            String path = System.getProperty("xm.cloud.file", "stubs/xm_cloud.json");
            JSONArray accounts = JSON.parseObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8))
                    .getJSONArray("accounts");
            for (int i = 0; i < accounts.size(); i++) {
                JSONArray third = accounts.getJSONObject(i).getJSONArray("third");
                for (int j = 0; third != null && j < third.size(); j++) {
                    if (third.getJSONObject(j).getIntValue("loginWay") == loginWay) {
                        return third.getJSONObject(j);
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
