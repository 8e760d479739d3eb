/*
 * Outcome of IXmTalkManager.xmEndTalk: success, or one of three other cases.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

public interface OnXmEndTalkListener {
    void onSuc();

    void onTalkClosing();

    void onAlreadyClosed();

    void onCloseTalkErr(XmErrInfo err);
}
