package busutil;

/**
 * 事件订阅者的基类，订阅方法用 @Subscribe 标注
 */
public abstract class EventSubscriberBase {
}
