/*
 * Draws a scrollable, pinch-zoomable timeline of recorded time ranges and the gaps between them,
 * and forwards gestures and zone changes to listeners. setRecordRanges merges a new range into the
 * sorted rects list, then hands recorded and unrecorded ranges to the XmScale, which draws them in
 * the lower band while onDraw puts date labels and the cursor tip in the upper band. A fling runs
 * FlingRunnable off the UI thread, which posts per-step offsets to TimelineHandler so the scale
 * moves on the UI thread. The inMotion and flinging flags are shared by gestures, the fling loop,
 * onDraw and IdleTicker, which calls ctrlFinish only once both are clear.
 */
package com.pelrelio.widget.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.nordaren.core.view.widget.timeline.OnEnterNoFilePointListener;
import com.nordaren.core.view.widget.timeline.OnEnterPlaybackListener;
import com.nordaren.core.view.widget.timeline.OnEnterRealTimeListener;
import com.nordaren.core.view.widget.timeline.XmGestureDetector;
import com.nordaren.core.view.widget.timeline.XmScale;
import com.nordaren.core.view.widget.timeline.XmTimeRect;
import com.nordaren.utils.async.NetAsyncTask;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.timer.XmTimer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 时间线主View
 */
public class XmTimelineView extends View {
	// 未录像区监听器
	private NosignZoneListener nosignZoneListener;
	// 手势检测器

	private XmGestureDetector gestureDetector;

	/**
	 * Pads single-digit values for the HH:mm cursor text, so 7 becomes "07" and 12 stays "12".
	 */
	private String formatTwoDigits(int num) {
		if (num <= 9) {
			return "0" + num;
		}
		return "" + num;
	}

	/**
	 * 若最后一段录像结束后已超过1分钟，通知未录像区监听器
	 */
	final void fetchRecordsToNow() {
		// With no recorded ranges there is no last end to measure from, so nothing is reported.
		if (rects.size() < 1) {
			return;
		}
		Time curTime = new Time();
		curTime.setToNow();
		TimeRange lastR = rects.get(rects.size() - 1);
		// The last element is the range with the latest start, because mergeRecordRange keeps the
		// list in start order; only a gap longer than one minute is reported, and only when a
		// listener is set.
		if (curTime.toMillis(false) - lastR.end > 60 * 1000L) {
			if (nosignZoneListener != null) {
				nosignZoneListener.onEnterNosignZone(lastR.end, curTime.toMillis(false), 600000L);
			}
		}
	}

	/** 桢缩放 */
	private void applyZoom(float curZoom) {
		// The pinch ratio is measured from the pinch's starting finger positions, so dividing by
		// the zoom already applied gives the step still needed: going from 1.2 to 1.5 scales by
		// 1.25.
		timeline.pxScaleZoom(curZoom / zoom);
		zoom = curZoom;
		postInvalidate();
	}

	// 跳转时间点对应坐标的动画器
	private void startScrollAnimation(float scrollOffset, long duration) {
		if (scrollOffset <= 0) {
			return; // Ignore non-positive offsets
		}
		// 动画期间禁止触摸
		setTouchable(false);
		// Marking the view in motion makes onDraw show the centre time and stops IdleTicker from
		// calling ctrlFinish while the animation runs.
		inMotion = true;
		new ScrollAnimator(this, scrollOffset, duration).start();
	}


	/** 合并录像 */
	private void mergeRecordRange(long start, long end) {
		final long RECORD_SLOT_MILS = 1000L;
		// Both bounds are truncated to whole seconds, so 12345 ms becomes 12000 ms before any
		// comparison.
		start = start / RECORD_SLOT_MILS * RECORD_SLOT_MILS;
		end = end / RECORD_SLOT_MILS * RECORD_SLOT_MILS;
		if (rects.size() == 0) {
			rects.add(new TimeRange(start, end));
		} else {
			// startIdx and endIdx are the indexes of the existing ranges that contain start and end. Any
			// range lying strictly inside (start, end) is collected in toRemove and absorbed by the merge.
			int startIdx = -1, endIdx = -1, s = rects.size();
			// ranges to remove
			List<TimeRange> toRemove = new ArrayList<TimeRange>();
			for (int i = 0; i < s; i++) {
				// Containment is inclusive at both ends, so a start equal to an existing range's
				// end counts as inside that range and extends it rather than adding a new one.
				if (start >= rects.get(i).start && start <= rects.get(i).end) {
					startIdx = i;
				}
				if (end >= rects.get(i).start && end <= rects.get(i).end) {
					endIdx = i;
				}
				// Only ranges wholly inside the new span, on strict bounds, are collected; they
				// are removed in whichever branch runs.
				if (start < rects.get(i).start && end > rects.get(i).end) {
					toRemove.add(rects.get(i));
				}
			}
			// Only start falls inside an existing range, so that range is extended to end.
			if (startIdx != -1 && endIdx == -1) {
				rects.get(startIdx).end = end;
			} else if (startIdx == -1 && endIdx != -1) {
				rects.get(endIdx).start = start;
			} else if (startIdx != -1 && endIdx != -1) {
				// When both bounds fall in the same range, the new span is already covered and
				// nothing changes.
				if (startIdx != endIdx) {
					// Bridging two ranges: with [0s,10s] and [20s,30s], merging 5s to 25s
					// stretches the first to 30s and drops the second, leaving [0s,30s].
					rects.get(startIdx).end = rects.get(endIdx).end;
					toRemove.add(rects.get(endIdx));
				}
			} else {
				// Neither end touches an existing range, so a new range is inserted after the last
				// range whose start is below the new start. This keeps rects sorted by start.
				rects.removeAll(toRemove);
				TimeRange n = new TimeRange(start, end);
				// find sort index
				int idx = -1;
				// idx ends on the last range starting before the new start; if none does, the new
				// range goes first.
				for (int i = 0; i < rects.size(); i++) {
					if (rects.get(i).start < start) {
						idx = i;
					}
				}
				if (idx == -1) {
					rects.add(0, n);
				} else {
					rects.add(idx + 1, n);
				}
				return;
			}
			// Removal happens after the extension so that absorbed ranges and a bridged end range
			// disappear in one pass.
			rects.removeAll(toRemove);
		}
	}

	private void initComponents(Context context) {
		// The handler must exist before any fling starts, because FlingRunnable posts its offsets
		// through it.
		handler = new TimelineHandler(this);
		gestureDetector = new XmGestureDetector(context, new GestureListener());
	}

	private void restartIdleTicker() {
		// Stopping first means only the last release within 400 ms leads to a ctrlFinish call.
		idleTicker.stopIfStarted();
		idleTicker.start(400L);
	}

	private void startFling(float velocity) {
		// 停止上一次惯性滚动
		if (pendingTask != null) {
			// The single flinger is reused, so the previous run is told to stop and get() blocks
			// until its loop has exited before the velocity is reset.
			flinger.setStopped(true);
			try {
				pendingTask.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		flinging = true;
		inMotion = true;
		flinger.startWithVelocity(velocity);
		pendingTask = NetAsyncTask.executeParall(flinger);
	}

	/** 获取未录像的时间段 */
	private List<TimeRange> getCurUnSignedRects() {
		List<TimeRange> unSignedList = new ArrayList<TimeRange>();
		for (int i = 0; i < rects.size(); i++) {
			TimeRange r = rects.get(i);
			if (i == 0) {
				// A first range that does not start at zero leaves a gap from time zero up to its
				// start.
				if (r.start != 0) {
					unSignedList.add(new TimeRange(0, r.start));
				}
			}
			if (i > 0) {
				// 相邻两段之间相差超过1秒视为未录像
				long prevEnd = rects.get(i - 1).end / 1000L * 1000L;
				long curStart = r.start / 1000L * 1000L;
				// Neighbours are compared at whole seconds: an end of 10.4 s and a start of 11.2 s
				// become 10000 and 11000, which are one second apart and count as continuous,
				// while a start of 12000 adds the gap [10000, 12000].
				if (prevEnd != curStart && prevEnd + 1000L != curStart) {
					unSignedList.add(new TimeRange(prevEnd, curStart));
				}
			}
			if (i == rects.size() - 1) {
				Time curTime = new Time();
				curTime.setToNow();
				// After the last range, the time from its end up to now counts as a gap only once
				// it exceeds one minute.
				if (curTime.toMillis(false) - r.end > 60 * 1000L) {
					unSignedList.add(new TimeRange(r.end, curTime.toMillis(false)));
				}
			}
		}
		return unSignedList;
	}

	/** 转为时间轴 XmScale 使用的起止时间段 */
	private static List<XmTimeRect> toTimeRects(List<TimeRange> ranges) {
		List<XmTimeRect> ret = new ArrayList<XmTimeRect>();
		for (TimeRange r : ranges) {
			Time begin = new Time();
			// Each millisecond bound becomes a Time object, because XmScale takes ranges as Time
			// pairs.
			begin.set(r.start);
			Time end = new Time();
			end.set(r.end);
			ret.add(new XmTimeRect(begin, end));
		}
		return ret;
	}

	/** 跳转到时间坐标位 */
	public void scrollToTime(long absMils) {
		// The scale converts the absolute time into the pixel offset that centres it, and
		// startScrollAnimation ignores offsets at or below zero.
		float scrollTo = timeline.pxOffsetToCenterTime(absMils);
		startScrollAnimation(scrollTo, 1000L);
	}

	/** 合并新录像段并设置可回放的录像段列表 */
	public void setRecordRanges(List<TimeRange> r, long start, long end) {
		// Merging runs first so that the gaps computed next already reflect the new span; the list
		// r goes to the scale as given and is not merged into rects.
		mergeRecordRange(start, end);
		timeline.addSignRect(toTimeRects(r));
		timeline.setUnSignRect(toTimeRects(getCurUnSignedRects()));
		postInvalidate();
	}

	/** 跳转到时间偏移量位 */
	public void scrollToTimeOffset(long offset) {
		// Same as scrollToTime, except that the offset is a length of time turned into pixels by
		// the scale.
		float scrollTo = timeline.pxLenAtTime(offset);
		startScrollAnimation(scrollTo, 1000L);
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

	/**
	 * 分层绘制：下层绘制时间轴，上层绘制日期和当前时间提示
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getMeasuredWidth();
		int totalH = getMeasuredHeight();
		// 上层提示区高度
		int h = (int) (totalH / 3.5F);
		// The upper tip band takes 1/3.5 of the height, so an 80 px view gives a 22 px band and a
		// 58 px timeline band.
		canvas.save();
		canvas.clipRect(0, h, w, totalH);
		canvas.drawColor(Color.BLACK);
		// The scale is told its band before each draw, so a size change takes effect on the next
		// frame.
		timeline.setDrawRect(0, w, h, totalH);
		// 绘制可播放段和时间线
		timeline.onDraw(canvas);
		canvas.restore();
		canvas.save();
		canvas.clipRect(0, 0, w, h);
		canvas.drawColor(Color.argb(0, 1, 1, 1));
		// 绘制日期坐标
		for (XmScale.XmTimePoint d : timeline.getDayX()) {
			// Time months count from zero, so March the 5th prints as "3.5".
			dateTip.setText(d.time.month + 1 + "." + d.time.monthDay);
			dateTip.setLayout((int) d.x, h, 0.5f, 0f, 60, h);
			dateTip.draw(canvas);
		}
		// 绘制当前标志
		if (!TextUtils.isEmpty(tipStr) && !inMotion) {
			// A custom tip shows only while the view is still; any motion, or a drag that clears
			// tipStr, falls back to the centre time.
			cursorTip.setText(tipStr);
		} else {
			Time cur = timeline.getCenterTime();
			cursorTip.setText(formatTwoDigits(cur.hour) + ":" + formatTwoDigits(cur.minute));
		}
		cursorTip.setLayout((int) (w / 2.0f), h, 0.5f, 0f, 60, h);
		cursorTip.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// AT_MOST specs, as from wrap_content, get a 400 dp by 80 dp default; other modes keep the
		// size from the spec.
		if (widthMode == MeasureSpec.AT_MOST) {
			width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, getContext().getResources().getDisplayMetrics());
		}
		if (heightMode == MeasureSpec.AT_MOST) {
			height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getContext().getResources().getDisplayMetrics());
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while touch is disabled stops this view from taking the gesture.
		if (!touchable) {
			return false;
		}
		gestureDetector.onTouchEvent(event);
		return true;

	}

	@Override
	public void postInvalidate() {
		super.postInvalidate();
	}

	/** 设置不可播放区域的背景颜色 */
	public void setCannotGotoColor(int color) {
		timeline.setRealColor(color);
	}

	/** 进入未录像点监听器 */
	public void setOnEnterNoFilePointListener(OnEnterNoFilePointListener l) {
		timeline.setOnEnterNoFilePointListener(l);
	}

	/** 进入未录像区监听器 */
	public void setOnEnterNosignZoneListener(NosignZoneListener l) {
		nosignZoneListener = l;
		// Zone changes from the scale arrive as Time values and are passed on in milliseconds;
		// fetchRecordsToNow calls the stored listener directly.
		timeline.setOnEnterNoSignzoneListener((b, e) -> l.onEnterNosignZone(b.toMillis(false), e.toMillis(false), 600000L));
	}

	/** 设置时间线到达某点后开始回放的监听器 */
	public void setOnEnterPlaybackListener(OnEnterPlaybackListener l) {
		// The listener is wrapped in an adapter that also holds this view.
		timeline.setOnEnterPlaybackListener(new PlaybackListenerAdapter(this, l));
	}

	/** 进入实时区的监听器 */
	public void setOnEnterRealTimeListener(OnEnterRealTimeListener l) {
		timeline.setOnEnterRealplayListener(new RealTimeListenerAdapter(this, l));
	}

	/** 设置时间提示线颜色 */
	public void setTipColor(int color) {
		cursorTip.setColor(color);
	}

	/** 设置时间提示线文本 */
	public void setTipStr(int resid) {
		// The resource variant requests a redraw; the String variant below waits for the next
		// draw.
		this.tipStr = getResources().getString(resid);
		XmTimelineView.this.postInvalidate();
	}

	public void setTipStr(String str) {
		this.tipStr = str;
	}

	public void setTouchable(boolean t) {
		this.touchable = t;
	}

	/** 滑动手势 */
	private class GestureListener extends XmGestureDetector.XmOnSimpleGestureListener {
		// 记录按下时的X坐标
		private float downX;

		@Override
		public boolean onPinchBegin() {
			// Each pinch starts again at zoom 1, which applyZoom relies on to work out its step
			// ratio.
			zoom = 1.0F;
			return true;
		}

		@Override
		public boolean onTouchUp(MotionEvent e2) {
			// Any release ends the motion; one within 10 px of the press returns false.
			if (!flinging) {
				// During a fling the flag is left for the fling loop, which clears it and restarts
				// the idle ticker when the fling ends.
				inMotion = false;
				restartIdleTicker();
			}
			// A release within 10 px of the press point returns false, so it is treated as a tap,
			// not a drag.
			if (Math.abs(e2.getX() - downX) < 10.0F)
				return false;
			return true;
		}

		@Override
		public boolean onPinch(XmGestureDetector.PWPinchEvent event) {
			// These values are how far each finger moved since the previous event; if both moved
			// under 15 px the event is skipped, and because the ratio is measured from the start
			// points, no zoom is lost by skipping.
			float oldPx = (float) Math.sqrt(Math.pow(event.pinchCurPoint1.x - event.pinchPrePoint1.x, 2.0D) + Math.pow(event.pinchCurPoint1.y - event.pinchPrePoint1.y, 2.0D));
			float oldPy = (float) Math.sqrt(Math.pow(event.pinchCurPoint2.x - event.pinchPrePoint2.x, 2.0D) + Math.pow(event.pinchCurPoint2.y - event.pinchPrePoint2.y, 2.0D));
			if(oldPx<15&&oldPy<15){
				return false;
			}
			float newDis = (float) Math.sqrt(Math.pow(event.pinchCurPoint1.x - event.pinchCurPoint2.x, 2.0D) + Math.pow(event.pinchCurPoint1.y - event.pinchCurPoint2.y, 2.0D));
			float oldDis = (float) Math.sqrt(Math.pow(event.pinchBeginPoint1.x - event.pinchBeginPoint2.x, 2.0D) + Math.pow(event.pinchBeginPoint1.y - event.pinchBeginPoint2.y, 2.0D));
			applyZoom(newDis / oldDis);
			return true;
		}

		@Override
		public boolean onPinchEnd() {
			zoom = 1.0F;
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			downX = e.getX();
			// A new touch stops any running fling and waits for it to end, so the timeline does
			// not move under the finger.
			if (pendingTask != null) {
				flinger.setStopped(true);
				try {
					pendingTask.get();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			inMotion = true;
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Flings with less than 100 px of horizontal travel are consumed without scrolling.
			if (Math.abs(e1.getX() - e2.getX()) < 100.0F)
				return true;
			// The velocity is negated to match the sign of onScroll's distanceX, so a fling
			// carries on in the direction of the drag.
			startFling(-velocityX);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Drags under 10 px from the press are ignored, so small movement during a tap does
			// not scroll.
			if (Math.abs(e2.getX() - e1.getX()) < 10.0F)
				return true;
			timeline.pxOffset(distanceX);
			// Clearing the tip makes onDraw show the centre time from now on.
			tipStr = "";
			XmTimelineView.this.postInvalidate();
			return true;
		}
	};

	// 空闲时自动触发时间轴行为
	private static class IdleTicker extends XmTimer {
		// The view, if still alive
		WeakReference<XmTimelineView> viewRef;

		IdleTicker(XmTimelineView view) {
			super(true);
			viewRef = new WeakReference<>(view);
		}

		@Override
		public void doInTask() {
			// Runs after the idle delay and finishes the scale's control step only when no drag,
			// animation or fling is in progress; the weak reference does not keep a detached view
			// alive.
			if (viewRef.get() != null && !viewRef.get().inMotion && !viewRef.get().flinging) {
				viewRef.get().timeline.ctrlFinish();
			}
		}
	}

	// 惯性滚屏实现
	private class FlingRunnable implements Runnable {
		// 最后速度
		private float velocity;
		// 用于退出快滑进程
		private volatile boolean stopped;

		/**
		 * Called before each run starts, so the reused runnable is no longer marked stopped.
		 */
		private void startWithVelocity(float v) {
			velocity = v;
			stopped = false;
		}

		private void setStopped(boolean stopped) {
			this.stopped = stopped;
		}

		private synchronized void updateVelocity(float v) {
			this.velocity = v;
		}

		@Override
		public void run() {
			// Each 50 ms step moves velocity × 0.05 px and then divides velocity by 1.4: starting
			// at 2000 px/s the steps are 100 px, about 71 px and so on, nine in all, before
			// velocity falls under 100 and the fling ends.
			while (!stopped) {
				// finish fling
				if (Math.abs(velocity) < 100) {
					flinging = false;
					inMotion = false;
					stopped = false;
					restartIdleTicker();
					return;
				}
				// 每50毫秒滚动的距离
				float offset = velocity * 50.0F / 1000.0F;

				// The offset goes to the UI thread as a message, because the scale must not be
				// changed from this worker thread.
				Message msg = handler.obtainMessage(1);
				msg.obj = offset;
				msg.sendToTarget();
				// 衰减加速 按比例衰减

				velocity = velocity / 1.4F;
				updateVelocity(velocity);

				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// A stop from outside leaves inMotion as it is and does not restart the idle ticker;
			// the gesture that asked for the stop handles both.
			flinging = false;
		}
	}

	/**
	 * Zoom already applied during the current pinch, as a ratio to the pinch's start.
	 */
	private float zoom = 1.0F;

	/**
	 * Set while a fling loop is running; onTouchUp and IdleTicker check it.
	 */
	private boolean flinging = false;

	private TextLabel cursorTip;

	/**
	 * True during a drag, fling or scroll animation; package-visible so IdleTicker can read it.
	 */
	boolean inMotion;

	/**
	 * Recorded ranges in milliseconds, kept in start order by mergeRecordRange.
	 */
	private List<TimeRange> rects = new ArrayList<TimeRange>();

	/**
	 * Custom cursor text; empty means show the centre time.
	 */
	private String tipStr = "";

	private IdleTicker idleTicker;

	private FlingRunnable flinger;

	private boolean touchable;

	/**
	 * Handle of the running fling, used to wait for it to end.
	 */
	private NetAsyncTask.NetFutureTask pendingTask;

	WeakHandler<XmTimelineView> handler;

	// 时间轴
	private XmScale timeline;

	private TextLabel dateTip;

	private static class TimelineHandler extends WeakHandler<XmTimelineView> {

		public TimelineHandler(XmTimelineView view) {
			super(view);
		}

		@Override
		public void onMessage(XmTimelineView target, Message msg) {
			if (msg.what == 1) {
				// A fling step: when the scale reports that it cannot move further, the velocity
				// is set to zero so the loop ends on its next check.
				boolean shouldContinue = target.timeline.pxOffset((Float) msg.obj);
				if (!shouldContinue) {
					target.flinger.updateVelocity(0);
				}
				target.postInvalidate();
			} else if (msg.what == 2) {
				// A plain offset, which does not touch the fling velocity.
				target.timeline.pxOffset((Float) msg.obj);
				target.postInvalidate();
			}
		}
	}

	public XmTimelineView(Context context) {
		this(context, null);
	}

	public XmTimelineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XmTimelineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Ticker, flinger, scale and labels are created before initComponents, so the gesture
		// listener and handler find them ready.
		idleTicker = new IdleTicker(this);
		touchable = true;
		flinger = new FlingRunnable();
		timeline = new XmScale(getContext(), this);
		cursorTip = new TextLabel(getContext(), Color.argb(255, 255, 160, 58));
		dateTip = new TextLabel(getContext(), Color.argb(125, 255, 255, 255));
		initComponents(context);
	}
}
