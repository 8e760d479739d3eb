/*
 * Defines the integer ids of four native events and one single-method listener interface for each.
 * The distributor matches an event's id to choose which listeners receive it.
 */
package com.nordaren.core.event;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmRenameDev;

/**
 * Events the native layer reports, with the listener of each.
 */
public class XmSysEvent {
    /**
     * The ids run from 20001 to 20004; ids outside this set, such as printDebugMsg's types, reach
     * no listener interface here.
     */
    public static final int EVENT_MGR_DISCONNECT = 20001;
    public static final int EVENT_DEV_ADD = 20002;
    public static final int EVENT_DEV_RENAME = 20003;
    public static final int EVENT_DEV_DELETE = 20004;

    public interface OnXmMgrDisconnectListener {
        void onDisConnect();
    }

    public interface OnXmDevAddListener {
        void onAdd(XmDevice device);
    }

    public interface OnXmDevDeleteListener {
        void onDelete(int cameraId);
    }

    public interface OnXmDevRenameListener {
        void onRename(XmRenameDev renameDev);
    }
}
