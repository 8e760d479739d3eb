/*
 * Draws a live voice-volume waveform. Callers push amplitudes into a bounded 30-slot queue with
 * offerAmplitude. While the view is attached, a background SampleRunnable drains the queue at a
 * rate set by the backlog and sends each value, or 0 when nothing arrives, to WaveHandler, which
 * shifts it into amplitudeHistory and invalidates the view. onDraw turns the history into offsets
 * of alternating sign and draws three scaled copies of a curve made of Bézier segments across the
 * width.
 */
package com.pelrelio.widget.talkview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.nordaren.utils.handler.WeakRefHandler;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 语音对讲View
 * 
 */
public class XmTalkView extends View {

	/**
	 * The six weights sum to 1.0, so the pairs (0,1), (2,3) and (4,5) make three segments covering
	 * 0.25, 0.6 and 0.15 of the width. drawWave reads index i+1, so the length must stay even.
	 */
	public static final float[] WAVE_WEIGHTS = { 0.05f, 0.2f, 0.35f, 0.25f,
			0.10f, 0.05f };//设置各个波点的高度

	public float[] waveOffsets;//波的偏移量

	public float[] amplitudeHistory; //根据音量自动调整波的高度

	private Paint wavePaint;//绘制波纹的画笔
	private Object lock = new Object();

	/**
	 * The sampler's delay formula divides by the total capacity, here 30.
	 */
	private BlockingQueue<Float> amplitudeQueue = new ArrayBlockingQueue<Float>(
			30);//传入的音量数据

	private WeakRefHandler<XmTalkView> waveHandler = new WaveHandler(this);//绘制波纹的handler

	public XmTalkView(Context context) {
		this(context, null);
	}

	public XmTalkView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XmTalkView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint(context);
	}

	/**
	 * 初始化画笔
	 */
	private void initPaint(Context context) {
		waveOffsets = new float[WAVE_WEIGHTS.length];
		amplitudeHistory = new float[WAVE_WEIGHTS.length];

		wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		wavePaint.setStyle(Paint.Style.STROKE);
		wavePaint.setStrokeWidth(1.0f);
		wavePaint.setColor(0xFFFFA03A);
	}

	/**
	 * phaseSign flips on every update, so each peak alternates between above and below the
	 * baseline from frame to frame.
	 */
	private int phaseSign = -1;//相位标记

	/**
	 * 绘制波纹
	 */
	private void drawWave(Canvas canvas, float factor, float width,
			float height, float strokeWidth) {
		// Each segment runs along the baseline from x to x plus (w[i]+w[i+1])·width, bulging by
		// offsets i and i+1. With width 200, the first segment spans 0 to 50, with control points
		// at x=5 and x=30.
		float x = 0; 
		for (int i = 0; i < WAVE_WEIGHTS.length; i++) {
			if (i % 2 == 0) {//偶数个点上的波进行绘制
				Path path = new Path();
				path.moveTo(x, height);
				float offset = waveOffsets[i] * factor;
				float offset_next = waveOffsets[i + 1] * factor;
				path.cubicTo(x + WAVE_WEIGHTS[i] * width / 2, height + offset, 
						width * WAVE_WEIGHTS[i] + width * WAVE_WEIGHTS[i + 1] / 2 + x, height + offset_next,
						width * WAVE_WEIGHTS[i] + width * WAVE_WEIGHTS[i + 1] + x, height);
				x = WAVE_WEIGHTS[i] * width + WAVE_WEIGHTS[i + 1] * width + x;
				// All segments share one paint, so the stroke width is set again on every call.
				wavePaint.setStrokeWidth(strokeWidth);
				canvas.drawPath(path, wavePaint);
			}

		}

	}

	/**
	 * 更新波偏移量数组<br>
	 * 音量越低，波纹越平，音量越高，波纹越不平<br>
	 */
	private void updateWaveOffsets(float nSize) {
		// History index i fills offset index last-i, so the newest amplitude drives the leftmost
		// control point. Even i takes phaseSign and odd i the opposite sign. For example, with
		// height 100 (nSize 300) and an amplitude of 50 at i=5, the offset is 50·300/100·0.05 =
		// 7.5 with sign −phaseSign.
		int last_index = waveOffsets.length - 1;
		int sinFac = phaseSign;
		for (int i = last_index; i >= 0; i--) {
			if (i % 2 == 0) {
				sinFac = phaseSign;
			} else {
				sinFac = -1 * phaseSign;
			}
			float angle = Math.abs(amplitudeHistory[i]) * nSize / 100.f;
			waveOffsets[last_index - i] = sinFac * angle * WAVE_WEIGHTS[last_index - i];
		}
		phaseSign = phaseSign * -1;
	}

	/**
	 * 添加音量数据到音量队列中
	 */
	public void offerAmplitude(float amplitude) {
		try {
			// If the queue is still full after 20 ms, offer returns false and the value is
			// dropped.
			amplitudeQueue.offer(amplitude, 20, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
		}
	}

	/**
	 * 压入音量数据<br>
	 * 将之前数组里面的值整体向前移一位，将此音量数据放在队尾
	 */
	public void pushAmplitude(float amplitude) {
		// Values shift toward index 0 and the oldest one falls off; after the loop, i is the last
		// index.
		int i = 0;
		for (i = 0; i < amplitudeHistory.length - 1; i++) {
			amplitudeHistory[i] = amplitudeHistory[i + 1];
		}
		amplitudeHistory[i] = amplitude;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A view attached again after a detach samples again.
		stopped = false;
		// Each attach starts a new thread running the same runnable, which exits once stopped is
		// set or the view has been collected.
		new Thread(sampler).start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopped = true;
	}

	/**
	 * volatile lets the sampler thread see the flag set on the UI thread.
	 */
	private volatile boolean stopped = false;

	private SampleRunnable sampler = new SampleRunnable(this);

	private static class SampleRunnable implements Runnable {
		private boolean cancelled;
		private WeakReference<XmTalkView> viewRef;

		SampleRunnable(XmTalkView parent) {
			this.viewRef = new WeakReference<XmTalkView>(parent);
		}

		public void run() {
			while (!this.cancelled && viewRef.get() != null && !viewRef.get().stopped) {
				try {
					int queueCount = viewRef.get().amplitudeQueue.size();
					int remains = viewRef.get().amplitudeQueue.remainingCapacity();
					
					// The capacity is 30, so backlog = 150 * queued / 30 and delay = 100 - backlog. An
					// empty queue sleeps 100 ms and 20 queued sleeps 0. Above 20, delay is negative, and
					// Thread.sleep throws, which is caught below, so there is no delay.
					long backlog = (int) (150.0f * queueCount / (remains + queueCount));
					// The int cast truncates: 7 queued gives 150·7/30 = 35, so the delay is 65 ms.
					long delay = 100 - backlog;//根据队列数据设定延迟时间
					try {
						Thread.sleep(delay);//延迟一定的时间后在执行下面的逻辑
					} catch (Exception e) {
						e.printStackTrace();
					}
	
					Float amplitude = null;
					
					try {
						// poll returns null after a 20 ms wait on an empty queue.
						amplitude = viewRef.get().amplitudeQueue.poll(20, TimeUnit.MILLISECONDS);
					} catch (Exception e) {
						e.printStackTrace();
					}
	
					Message message = viewRef.get().waveHandler.obtainMessage(100);
					// Sending 0 when no data arrived lets the wave flatten out as the history
					// fills with zeros.
					message.obj = amplitude == null ? 0f : amplitude;
					message.sendToTarget();// 发送给xmTalkView
	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		// The offsets scale with three times the view height, so taller views draw taller waves.
		updateWaveOffsets(height * 3.0f);

		// The baseline is the vertical middle. The three passes use factors 1, 0.66 and 0.33, with
		// the first stroke twice as thick.
		drawWave(canvas, 1.0f, width, height / 2.0f, 2);
		drawWave(canvas, 0.66f, width, height / 2.0f, 1);
		drawWave(canvas, 0.33f, width, height / 2.0f, 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setWaveColor(int color) {
		// The new color is used on the next draw, since this method does not invalidate the view.
		wavePaint.setColor(color);
	}
	
	private static class WaveHandler extends WeakRefHandler<XmTalkView> {

		WaveHandler(XmTalkView parent) {
			super(parent);
		}

		@Override
		public void handleTargetMessage(final XmTalkView parent, Message msg) {
			switch (msg.what) {
			case 100:
				// Case 100 matches the code the sampler sends; invalidate then makes onDraw
				// recompute the offsets from the shifted history.
				float amplitude = (Float) msg.obj;
				parent.pushAmplitude(amplitude);//压入音量数据

				targetRef.get().invalidate();
				break;
			}
		}
	}
}
