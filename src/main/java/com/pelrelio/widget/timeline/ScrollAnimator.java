/*
 * Animates a scroll of offset pixels over duration milliseconds. Each frame's step goes to the
 * view's handler, and when the animation ends inMotion is cleared and touch is restored.
 */
package com.pelrelio.widget.timeline;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * 在 duration 毫秒内把时间轴滚动 offset 像素：每一步经时间轴 handler 的消息 2 滚动，结束后恢复触摸
 */
class ScrollAnimator {
	private final XmTimelineView view;
	private final ValueAnimator animator;
	private float done;

	ScrollAnimator(XmTimelineView view, float offset, long duration) {
		this.view = view;
		animator = ValueAnimator.ofFloat(0f, offset);
		animator.setDuration(duration);
	}

	void start() {
		animator.addUpdateListener(a -> {
			float value = (Float) a.getAnimatedValue();
			// Sends the step since the previous frame, not the running total: values 10 then 25
			// send 10 then 15. done keeps the last value for the next frame.
			view.handler.obtainMessage(2, value - done).sendToTarget();
			done = value;
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator a) {
				view.inMotion = false;
				view.setTouchable(true);
			}
		});
		animator.start();
	}
}
