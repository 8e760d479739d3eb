/*
 * Posts each real-time callback to the view's UI thread; with a null listener nothing is posted.
 */
package com.pelrelio.widget.timeline;

import com.nordaren.core.view.widget.timeline.OnEnterRealTimeListener;

/**
 * 时间轴在空闲计时线程上判断回到实时，此处转到 View 所在的界面线程再通知
 */
class RealTimeListenerAdapter implements OnEnterRealTimeListener {
	private final XmTimelineView view;
	private final OnEnterRealTimeListener listener;

	RealTimeListenerAdapter(XmTimelineView view, OnEnterRealTimeListener listener) {
		this.view = view;
		this.listener = listener;
	}

	@Override
	public void onEnterRealplay() {
		if (listener != null) {
			// The method reference captures the listener now, and the call itself runs later on
			// the UI thread.
			view.post(listener::onEnterRealplay);
		}
	}
}
