// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which is not available here: there is
// no WeChat app on this host, so a request is only kept (sendReq answers whether the app id was
// registered); WeChat's answer to the app never comes.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new Api(appId);
    }

    public static class Api implements IWXAPI {
        public final String mAppId;
        public boolean mRegistered;
        public final List<BaseReq> mSentReqs = new ArrayList<>();

        Api(String appId) {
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
            mSentReqs.add(req);
            return true;
        }
    }
}
