/*
 * Wraps a playback listener so that each callback is posted to the view's handler and runs on the
 * UI thread; with a null listener it does nothing.
 */
package com.pelrelio.widget.timeline;

import com.nordaren.core.view.widget.timeline.OnEnterPlaybackListener;
import com.nordaren.core.view.widget.timeline.XmTimeRect;

/**
 * 时间轴在空闲计时线程上判断进入回放，此处转到 View 所在的界面线程再通知
 */
class PlaybackListenerAdapter implements OnEnterPlaybackListener {
	private final XmTimelineView view;
	private final OnEnterPlaybackListener listener;

	PlaybackListenerAdapter(XmTimelineView view, OnEnterPlaybackListener listener) {
		this.view = view;
		this.listener = listener;
	}

	@Override
	public void onEnterPlayback(final XmTimeRect rect, final int percent) {
		if (listener != null) {
			// The call runs later on the UI thread, after this method has returned.
			view.post(() -> listener.onEnterPlayback(rect, percent));
		}
	}
}
