package com.nordaren.core.view.widget.timeline;

import android.text.format.Time;

/**
 * 中线停在已查询过但没有录像的时间点
 */
public interface OnEnterNoFilePointListener {
    void onNoFile(Time time);
}
