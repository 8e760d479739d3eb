/*
 * Wraps the platform gesture detector to add two-finger pinch tracking on top of its tap, scroll
 * and fling detection. onTouchEvent inspects each event first. A second finger landing while the
 * first has barely moved in x starts a pinch, moves with two or more pointers feed the pinch
 * callback, and lifting one of two fingers or a cancel ends it. The isPinching flag links these
 * steps, so onPinch and onPinchEnd fire only after a pinch has begun. Every event except a handled
 * pinch move is then passed on to the base detector.
 */
package com.nordaren.core.view.widget.timeline;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class XmGestureDetector extends GestureDetector {
    /**
     * Null when built with a plain listener; the pinch and touch-up callbacks are then skipped,
     * though isPinching is still tracked.
     */
    private final XmOnGestureListener m_pinchListener;

    /**
     * One instance is reused for every pinch and changed in place, so a listener that keeps values
     * beyond the callback has to copy them.
     */
    private PWPinchEvent m_pinchEvent;
    /**
     * X of the first finger at ACTION_DOWN, used to tell a deliberate two-finger press from a drag
     * that is followed by a second finger.
     */
    private float mFirstFingerDownPos = 0;
    private boolean isPinching = false;

    public static class PWPoint {
        public float x;
        public float y;

        public PWPoint(float _x, float _y) {
            x = _x;
            y = _y;
        }
    }

    public static class PWPinchEvent {
        /**
         * All points start at (-1, -1) until a pinch begins. Begin points are fixed at pinch
         * start, Pre points hold the last positions the listener accepted, and Cur points hold the
         * latest move.
         */
        public PWPoint pinchBeginPoint1 = new PWPoint(-1, -1);
        public PWPoint pinchBeginPoint2 = new PWPoint(-1, -1);
        public PWPoint pinchPrePoint1 = new PWPoint(-1, -1);
        public PWPoint pinchPrePoint2 = new PWPoint(-1, -1);
        public PWPoint pinchCurPoint1 = new PWPoint(-1, -1);
        public PWPoint pinchCurPoint2 = new PWPoint(-1, -1);
    }

    public XmGestureDetector(Context context,
                             GestureDetector.OnGestureListener listener) {
        super(context, listener);
        m_pinchListener = null;
        m_pinchEvent = new PWPinchEvent();
    }

    public XmGestureDetector(Context context, XmOnGestureListener listener) {
        super(context, listener);
        m_pinchListener = listener;
        m_pinchEvent = new PWPinchEvent();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean handled = true;
        int pointerCount = ev.getPointerCount();

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                mFirstFingerDownPos = ev.getX();
            }
            break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // 双指按下事件
                if (pointerCount == 2) {
                    // 第一个手指没有太大的移动，视为按下了两个手指，准备进行缩放的操作
                    if (Math.abs(this.mFirstFingerDownPos - ev.getX(0)) < 10) {
                        m_pinchEvent.pinchBeginPoint1.x = ev.getX(0);
                        m_pinchEvent.pinchBeginPoint1.y = ev.getY(0);

                        m_pinchEvent.pinchBeginPoint2.x = ev.getX(1);
                        m_pinchEvent.pinchBeginPoint2.y = ev.getY(1);

                        m_pinchEvent.pinchPrePoint1.x = ev.getX(0);
                        m_pinchEvent.pinchPrePoint1.y = ev.getY(0);

                        m_pinchEvent.pinchPrePoint2.x = ev.getX(1);
                        m_pinchEvent.pinchPrePoint2.y = ev.getY(1);

                        if (m_pinchListener != null) {
                            m_pinchListener.onPinchBegin();
                        }
                        isPinching = true;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 双指中有一指抬起，结束缩放
                if (pointerCount == 2) {
                    if (m_pinchListener != null && isPinching) {
                        m_pinchListener.onPinchEnd();
                    }
                    isPinching = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // 手势被父View截获，同样结束缩放
                if (m_pinchListener != null && isPinching) {
                    m_pinchListener.onPinchEnd();
                }
                isPinching = false;
                break;
            case MotionEvent.ACTION_MOVE:

                if (pointerCount >= 2) {
                    if (m_pinchListener != null && isPinching) {
                        // 记录两指当前位置并回调缩放，处理成功后更新上一次的位置
                        m_pinchEvent.pinchCurPoint1.x = ev.getX(0);
                        m_pinchEvent.pinchCurPoint1.y = ev.getY(0);

                        m_pinchEvent.pinchCurPoint2.x = ev.getX(1);
                        m_pinchEvent.pinchCurPoint2.y = ev.getY(1);

                        // Pre points advance only when onPinch returns true, so after a refused
                        // move the next call measures the change from the last accepted positions.
                        handled = m_pinchListener.onPinch(m_pinchEvent);
                        if (handled) {
                            m_pinchEvent.pinchPrePoint1.x = ev.getX(0);
                            m_pinchEvent.pinchPrePoint1.y = ev.getY(0);

                            m_pinchEvent.pinchPrePoint2.x = ev.getX(1);
                            m_pinchEvent.pinchPrePoint2.y = ev.getY(1);
                        }
                        // Returns here without calling the base detector, so pinch moves produce
                        // no scroll callbacks.
                        return handled;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Fires for every final lift, whether or not a pinch took place.
                if (m_pinchListener != null) {
                    m_pinchListener.onTouchUp(ev);
                }
                break;
        }

        return super.onTouchEvent(ev);
    }

    public interface XmOnGestureListener extends GestureDetector.OnGestureListener {
        public boolean onTouchUp(MotionEvent e);

        public boolean onPinchBegin();

        public boolean onPinch(PWPinchEvent event);

        public boolean onPinchEnd();
    }

    /**
     * Default adapter in which every callback does nothing and returns false, so subclasses
     * override only what they need.
     */
    public static abstract class XmOnSimpleGestureListener implements XmOnGestureListener {

        public boolean onPinchBegin() {
            return false;
        }

        public boolean onPinch(PWPinchEvent event) {
            return false;
        }

        public boolean onPinchEnd() {
            return false;
        }

        @Override
        public boolean onTouchUp(MotionEvent e) {
            return false;
        }

        public boolean onDown(MotionEvent e) {
            return false;
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return false;
        }

        public void onLongPress(MotionEvent e) {
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            return false;
        }
    }
}
