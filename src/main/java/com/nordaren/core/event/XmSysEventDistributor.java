/*
 * Keeps one listener list for each event kind, and the register methods append to these lists.
 * publishEventOnJava logs the event, switches on its id, and calls that kind's listeners with the
 * payload cast to the kind's type. It then posts the same EventInfo to the default EventBus.
 * printDebugMsg wraps a text and a type into an EventInfo and sends it down the same path.
 */
package com.nordaren.core.event;

import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmRenameDev;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes the events of the native layer and of the SDK's Java side, hands each to the listeners
 * registered for its id and posts it on the default EventBus for the app.
 */
public class XmSysEventDistributor implements IXmSysEventDistributor {
    private final IXmLogger mLogger;
    /**
     * CopyOnWriteArrayList lets listeners register while a dispatch loop iterates, without a
     * ConcurrentModificationException, and each loop sees the list as it was when the loop began.
     * Duplicates are kept, so a listener registered twice is called twice.
     */
    private final List<XmSysEvent.OnXmMgrDisconnectListener> mDisconnectLis = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.OnXmDevAddListener> mAddLis = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.OnXmDevRenameListener> mRenameLis = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.OnXmDevDeleteListener> mDeleteLis = new CopyOnWriteArrayList<>();

    /**
     * eventData's runtime type must match the id: XmDevice for EVENT_DEV_ADD, XmRenameDev for
     * EVENT_DEV_RENAME and Integer for EVENT_DEV_DELETE. Any other type makes the cast in
     * publishEventOnJava throw ClassCastException.
     */
    public static class EventInfo {
        public int eventId;
        public Object eventData;
    }

    public XmSysEventDistributor(IXmLogger logger) {
        mLogger = logger;
    }

    public void registerOnMgrDisconnectListener(XmSysEvent.OnXmMgrDisconnectListener listener) {
        mDisconnectLis.add(listener);
    }

    public void registerOnDevAddListener(XmSysEvent.OnXmDevAddListener listener) {
        mAddLis.add(listener);
    }

    public void registerOnDevRenameListener(XmSysEvent.OnXmDevRenameListener listener) {
        mRenameLis.add(listener);
    }

    public void registerOnDevDeleteListener(XmSysEvent.OnXmDevDeleteListener listener) {
        mDeleteLis.add(listener);
    }

    public void publishEventOnJava(EventInfo eventInfo) {
        if (mLogger != null) {
            mLogger.log("@publishEventOnJava id:{} data:{}", eventInfo.eventId, eventInfo.eventData);
        }
        // An id with no case, for example debug type 33, skips every listener list but still
        // reaches EventBus subscribers below.
        switch (eventInfo.eventId) {
            case XmSysEvent.EVENT_MGR_DISCONNECT:
                for (XmSysEvent.OnXmMgrDisconnectListener l : mDisconnectLis) {
                    l.onDisConnect();
                }
                break;
            case XmSysEvent.EVENT_DEV_ADD:
                for (XmSysEvent.OnXmDevAddListener l : mAddLis) {
                    l.onAdd((XmDevice) eventInfo.eventData);
                }
                break;
            case XmSysEvent.EVENT_DEV_RENAME:
                for (XmSysEvent.OnXmDevRenameListener l : mRenameLis) {
                    l.onRename((XmRenameDev) eventInfo.eventData);
                }
                break;
            case XmSysEvent.EVENT_DEV_DELETE:
                for (XmSysEvent.OnXmDevDeleteListener l : mDeleteLis) {
                    // Unboxing a null payload would throw, so a delete event needs a non-null
                    // camera id.
                    l.onDelete((Integer) eventInfo.eventData);
                }
                break;
            default:
                break;
        }
        // The post runs only after every listener has returned, so a listener that throws also
        // stops the EventBus post.
        EventBus.getDefault().post(eventInfo);
    }

    /** A milestone of the decode pipeline (types 33-36), published as an event of that id. */
    public void printDebugMsg(String msg, int type) {
        EventInfo info = new EventInfo();
        info.eventId = type;
        info.eventData = msg;
        publishEventOnJava(info);
    }
}
