package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Result of an alarm picture download; setApiID hands over the download's id before onSuc.
 */
public interface OnXmAlarmDownloadListener {
    void setApiID(int id);

    void onSuc();

    void onErr(XmErrInfo err);
}
