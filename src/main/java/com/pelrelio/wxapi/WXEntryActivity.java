/*
 * Receives the WeChat callback intent, lets the WeChat API parse it with this activity as handler,
 * and finishes at once. A response reaching onResp goes onto the event bus.
 */
package com.pelrelio.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import busutil.EventBusHelper;
import events.SessionEvent;

/**
 * 微信的回调界面：把微信的应答交给微信 API，以 SessionEvent 交给登录界面，然后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The response is posted unchanged, whatever its result or type.
        EventBusHelper.getInstance().post(new SessionEvent(resp));
    }
}
