package com.nordaren.core.view.widget.timeline;

import android.text.format.Time;

/**
 * 中线进入尚无录像信息的时间段
 */
public interface OnEnterNoSignZoneListener {
    void onEnterNoSignZone(Time begin, Time end);
}
