package com.nordaren.core.view.widget.timeline;

/**
 * 中线越过当前时间，回到实时
 */
public interface OnEnterRealTimeListener {
    void onEnterRealplay();
}
