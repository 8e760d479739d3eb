/*
 * Immutable event carrying one WeChat response, posted on the event bus.
 */
package events;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 第三方登录（微信）授权会话结束的事件：微信的应答
 */
public class SessionEvent {
    public final BaseResp resp;

    public SessionEvent(BaseResp resp) {
        this.resp = resp;
    }
}
