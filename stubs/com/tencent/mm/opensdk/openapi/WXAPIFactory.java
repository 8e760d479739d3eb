// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which is not available here: there is
// no WeChat app on this host, so a sign-in request (SendAuth.Req) of a registered app id is answered
// as WeChat answers, by starting the app's <package>.wxapi.WXEntryActivity with the answer, whose
// handleIntent hands it on as a SendAuth.Resp: an auth code for the first WeChat identity (login way
// 12) of the cloud seed stubs/xm_cloud.json (system property "xm.cloud.file" points at another
// file), or a refusal when the seed has none. The codes issued wait here for the verify server's
// stand-in to exchange them.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new Api(context, appId);
    }

    public static class Api implements IWXAPI {
        /** auth code -> open id and token of the identity it was issued for */
        public static final Map<String, String[]> sIssuedCodes = new ConcurrentHashMap<>();
        private final Context mContext;
        private final String mAppId;
        private boolean mRegistered;

        Api(Context context, String appId) {
            mContext = context;
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            mRegistered = appId != null && appId.equals(mAppId);
            return mRegistered;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!mRegistered) {
                return false;
            }
            if (req instanceof SendAuth.Req) {
                JSONObject identity = Tencent.signedInIdentity(12);
                Intent answer = new Intent().setClassName(mContext, mContext.getPackageName() + ".wxapi.WXEntryActivity");
                if (identity == null) {
                    answer.putExtra("errCode", BaseResp.ErrCode.ERR_AUTH_DENIED);
                } else {
                    String code = UUID.randomUUID().toString();
                    sIssuedCodes.put(code, new String[]{identity.getString("openId"), identity.getString("token")});
                    answer.putExtra("errCode", BaseResp.ErrCode.ERR_OK).putExtra("code", code);
                }
                mContext.startActivity(answer);
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (!intent.hasExtra("errCode")) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_AUTH_DENIED);
            resp.code = intent.getStringExtra("code");
            handler.onResp(resp);
            return true;
        }
    }
}
