package com.nordaren.core.view.widget.timeline;

import android.text.format.Time;

/**
 * 起止时间段，BeginTime 为 null 表示没有起点
 */
public class XmTimeRect {
    public Time BeginTime;
    public Time EndTime;

    public XmTimeRect(Time begin, Time end) {
        BeginTime = begin;
        EndTime = end;
    }
}
