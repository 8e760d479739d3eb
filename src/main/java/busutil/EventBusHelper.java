/*
 * Hands out greenrobot EventBus's process-wide default bus to app code.
 */
package busutil;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用内事件总线
 */
public class EventBusHelper {
    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
