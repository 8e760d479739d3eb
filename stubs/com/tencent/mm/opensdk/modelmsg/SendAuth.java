// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which is not available here: the sign-in request and its answer.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        /** the auth code the app's server exchanges for the user's identity */
        public String code;
    }
}
