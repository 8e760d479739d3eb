package com.nordaren.core.view.widget.timeline;

/**
 * 中线停在录像段上，percent 为中线在该段中的位置（0-100）
 */
public interface OnEnterPlaybackListener {
    void onEnterPlayback(XmTimeRect rect, int percent);
}
