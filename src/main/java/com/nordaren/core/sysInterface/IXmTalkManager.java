/*
 * A talk runs between xmBeginTalk and xmEndTalk; TalkState names its four stages, from NoOpen to
 * Closing.
 */
package com.nordaren.core.sysInterface;

/**
 * Two-way audio with one camera.
 */
public interface IXmTalkManager {

    enum TalkState {
        NoOpen, Opening, Opened, Closing
    }

    boolean xmBeginTalk(OnXmBeginTalkListener listener, OnXmTalkVolumListener lis);

    boolean xmEndTalk(OnXmEndTalkListener listener);
}
