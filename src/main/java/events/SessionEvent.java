package events;

/**
 * 第三方登录（微信）授权会话结束的事件
 */
public class SessionEvent {
}
