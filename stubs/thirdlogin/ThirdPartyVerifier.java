// Stand-in for the third-party login verify server, which is not available here: an identity
// (open id and token of a login way, or for WeChat, login way 12, an auth code the WeChat stand-in
// issued for one) is real when the cloud seed stubs/xm_cloud.json (system property "xm.cloud.file"
// points at another file) holds it; the answer, on a background thread,
// gives its open id as the seed spells it, the token, no head picture, and the account's name as
// nickname.
package thirdlogin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ThirdPartyVerifier {
    public static void verify(final int loginWay, final ThirdPartyVerifyListener listener, final String[] idAndToken) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] id = loginWay == 12 ? WXAPIFactory.Api.sIssuedCodes.remove(idAndToken[0]) : idAndToken;
                    String path = System.getProperty("xm.cloud.file", "stubs/xm_cloud.json");
                    JSONArray accounts = JSON.parseObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8))
                            .getJSONArray("accounts");
                    for (int i = 0; i < accounts.size(); i++) {
                        JSONObject account = accounts.getJSONObject(i);
                        JSONArray third = account.getJSONArray("third");
                        for (int j = 0; third != null && j < third.size(); j++) {
                            JSONObject t = third.getJSONObject(j);
                            if (id != null && t.getIntValue("loginWay") == loginWay && t.getString("openId").equalsIgnoreCase(id[0])
                                    && t.getString("token").equals(id[1])) {
                                listener.onGetRealOpenId(t.getString("openId"), t.getString("token"), "", account.getString("username"));
                                return;
                            }
                        }
                    }
                    listener.onError("identity not verified");
                } catch (Exception e) {
                    listener.onError("verify server unreachable: " + e);
                }
            }
        }, "ThirdPartyVerifier").start();
    }
}
