/*
 * Maps wall-clock milliseconds onto the pixels of a horizontal timeline strip. mCenterTimeMs sits
 * at mCenterX, with mLenPerMSec pixels per millisecond, and the strip paints ticks, hour labels,
 * recorded and no-data bands and a live-time band. setDrawRect supplies the geometry and, if
 * initCenterTime has not run yet, starts the centre at the current time; pxOffset and pxScaleZoom
 * then move or rescale the view, each rebuilding the tick lists through calculateScales and the
 * band pixel ranges through calculateSigns. After a gesture, ctrlFinish picks the outcome: live
 * mode with a background task that steps the centre back toward now, playback inside a recorded
 * band, or the no-record callbacks. The tick lists and both band lists are shared with onDraw
 * under three static ReentrantLocks, which are therefore shared by every XmScale instance.
 */
package com.nordaren.core.view.widget.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.View;

import com.nordaren.utils.ThreadUtil;
import com.nordaren.utils.async.NetAsyncTask;
import com.nordaren.utils.handler.BaseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 表示时间线
 */
public class XmScale implements XmShape {
    // 一个时间轴代表的时间长度（小时）
    public float WholeHours = 4;
    public static final int StandardWholeHours = 4;
    /**
     * pxScaleZoom clamps WholeHours into the range MinWholeHours to MaxWholeHours, so the strip
     * shows between 1 and 48 hours.
     */
    public static final int MinWholeHours = 1;
    public static final int MaxWholeHours = 48;
    /**
     * 当前中心点对应的时间毫秒值
     */
    private long mCenterTimeMs;

    // 最大 当前中心点为代表滚动到最前时间能超出当前时间的距离，当时间滚动到 当前时间右侧 该距离内时，恢复回当前时间
    public static final int MaxOutCurTimePx = 20;

    /**
     * 刻度距离画面底部，与距离画面顶部的距离
     */
    private int mTop, mBottom;

    /**
     * 当前绘制时间标尺大小
     */
    private int mWid, mHei;

    /**
     * 窗口左侧，右侧对应的坐标
     */
    private int mLeft, mRight;

    // 中线x坐标
    private float mCenterX;

    // 刻度列表锁
    public static final ReentrantLock TimeLock = new ReentrantLock();
    // 时间轴分钟有效性列表 即轴对应时间刻度
    private List<XmTimePoint> mMinutes = new ArrayList<XmTimePoint>();
    /**
     * Full-hour ticks that carry a text label; which hours qualify depends on WholeHours, and a
     * midnight tick is always put here as well (see sorting).
     */
    private List<XmTimePoint> mHours = new ArrayList<XmTimePoint>();
    /**
     * Midnight ticks only; getDayX hands out a copy of this list.
     */
    private List<XmTimePoint> mDays = new ArrayList<XmTimePoint>();

    // 表示有数据的时间段
    public static final ReentrantLock SyncTimeSignRect = new ReentrantLock();
    /**
     * Recorded spans, kept from overlapping one another by filterSelfList and filterSigned;
     * guarded by SyncTimeSignRect, and their beginX/endX are refreshed by calculateSignRects.
     */
    private List<XmSignRect> mTimeSignRects = new ArrayList<XmSignRect>();

    // 表示无数据的时间段
    public static final ReentrantLock SyncTimeUnSignRect = new ReentrantLock();
    /**
     * Spans without data, replaced as a whole by setUnSignRect; setDrawRect seeds one open-started
     * span that reaches up to the start time.
     */
    private List<XmSignRect> mTimeUnSignRects = new ArrayList<XmSignRect>();

    // 当前时间毫秒值
    private long mCurTimeMs;
    // 表示当前直播时刻的时间段
    private XmSignRect mTimeRealRect = new XmSignRect();

    // 每毫秒对应的像素长度
    private float mLenPerMSec;

    /**
     * The paints below are set up once in the constructor; only mVerLinePaint's stroke width
     * (pxScaleZoom) and mRealPaint's colour (setRealColor) change later.
     */
    private Paint mHorLinePaint;

    private Paint mVerLinePaint;

    private TextPaint mHourPaint;

    private Paint mSignedPaint;

    private Paint mUnSignedPaint;

    private Paint mRealPaint;

    private Paint mCenterLinePaint;

    // 标准竖线宽度（像素）
    public static final int StandardVerLineWid = 2;

    // 小时竖线长度（像素）
    public static final int HourVerLineLen = 27;
    // 分钟竖线长度（像素）
    public static final int SixMinuteVerLineLen = 15;

    private Context mContext;

    /**
     * False until initCenterTime runs; setDrawRect checks it to seed the centre time and the
     * initial no-data span on its first call.
     */
    private boolean isInited = false;

    /**
     * View that the restore loop invalidates after each step back toward the current time.
     */
    View mParent;

    /**
     * Only builds the handler and paints; no geometry exists yet, so mLenPerMSec stays 0 and pixel
     * results mean nothing until setDrawRect runs.
     */
    public XmScale(Context context, View parent) {
        mParent = parent;
        mContext = context;
        // init handler
        mRestoreHandler = new BaseHandler<XmScale>(this);
        // init paint
        mHorLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHorLinePaint.setColor(Color.WHITE);
        mHorLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // 设置横线宽为4px
        mHorLinePaint.setStrokeWidth(4);

        mVerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mVerLinePaint.setColor(Color.argb(255, 188, 188, 188));
        mVerLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // 设置小时竖线宽为2px
        mVerLinePaint.setStrokeWidth(StandardVerLineWid);

        mHourPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mHourPaint.setColor(Color.WHITE);
        mHourPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Hour labels are 16sp, converted to pixels with the device display metrics so they follow
        // the user's font scale.
        mHourPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float) 16,
                mContext.getResources().getDisplayMetrics()));

        mSignedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSignedPaint.setColor(Color.argb(153, 99, 184, 255));
        mSignedPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mUnSignedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mUnSignedPaint.setColor(Color.argb(125, 125, 125, 125));
        mUnSignedPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mRealPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRealPaint.setColor(Color.argb(125, 255, 160, 58));
        mRealPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mCenterLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterLinePaint.setColor(Color.argb(255, 188, 0, 0));
        mCenterLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mCenterLinePaint.setStrokeWidth(3);

    }

    // 此处需加锁处理
    public void addSignRect(List<XmTimeRect> add_rects) {
        // Incoming spans are first de-overlapped among themselves, then each is checked against
        // the stored spans under the lock; filterSigned may drop it, trim it, or delete stored
        // spans it fully covers before it is appended.
        List<XmSignRect> add_sign_rects = new ArrayList<XmSignRect>();
        // A null argument adds nothing but still recomputes pixels. filterSelfList edits the
        // caller's list and its Time objects in place rather than a copy.
        List<XmTimeRect> l_rects = add_rects == null ? null : filterSelfList(add_rects);
        SyncTimeSignRect.lock();
        if (l_rects != null) {
            for (XmTimeRect add_rect : l_rects) {
                XmSignRect add_sign_rect = new XmSignRect(add_rect);

                if (!filterSigned(add_sign_rect)) {
                    add_sign_rects.add(add_sign_rect);
                }
            }
        }
        mTimeSignRects.addAll(add_sign_rects);
        SyncTimeSignRect.unlock();
        // Pixel positions are recomputed after unlocking; calculateSignRects acquires the lock on
        // its own with a timeout.
        calculateSignRects();
    }

    /**
     * 获取已有录像时长列表
     */
    public List<XmSignRect> getSignedRects() {
        // Returns the live list, not a copy; hold SyncTimeSignRect while iterating it to stay
        // consistent with writers.
        return mTimeSignRects;
    }

    // 此处需加锁处理
    public void setUnSignRect(List<XmTimeRect> l_rects) {
        List<XmSignRect> add_sign_rects = new ArrayList<XmSignRect>();
        // The list is cleared and refilled under its lock, so a draw never sees it half replaced.
        SyncTimeUnSignRect.lock();
        // A null list leaves the current spans untouched; a non-null list, even an empty one,
        // replaces them all, including the seed span from setDrawRect.
        if (l_rects != null) {
            mTimeUnSignRects.clear();
            for (XmTimeRect add_rect : l_rects) {
                XmSignRect add_sign_rect = new XmSignRect(add_rect);
                add_sign_rects.add(add_sign_rect);
            }
        }
        mTimeUnSignRects.addAll(add_sign_rects);
        SyncTimeUnSignRect.unlock();
        calculateUnSignRects();
    }

    /**
     * 过滤列表，去除重叠区域
     *
     * @param srcList 原列表
     * @return 过滤后的列表
     */
    private List<XmTimeRect> filterSelfList(List<XmTimeRect> srcList) {
        // Works in place on srcList by comparing every pair: a span lying wholly inside another is
        // removed, and a partial overlap is trimmed so the two meet end to start. A null BeginTime
        // counts as 0 ms. For identical ranges the earlier entry is removed, keeping the later
        // one.
        List<XmTimeRect> ret = srcList;
        for (int out = 0; out < ret.size(); out++) {
            for (int in = out + 1; in < ret.size(); in++) {
                XmTimeRect cur = ret.get(out);
                XmTimeRect nxt = ret.get(in);
                long cur_begin_ms = (cur.BeginTime == null) ? 0 : cur.BeginTime.toMillis(false);
                long nxt_begin_ms = (nxt.BeginTime == null) ? 0 : nxt.BeginTime.toMillis(false);
                long cur_end_ms = cur.EndTime.toMillis(false);
                long nxt_end_ms = nxt.EndTime.toMillis(false);
                // cur starts inside nxt. Example: cur 10:30–12:00 against nxt 10:00–11:00 is
                // trimmed to 11:00–12:00, while cur 10:15–10:45 is removed outright.
                if (cur_begin_ms >= nxt_begin_ms && cur_begin_ms < nxt_end_ms) {
                    if (cur_end_ms <= nxt_end_ms) {
                        // 完全包含
                        ret.remove(out);
                        // The decrement plus break makes the outer loop revisit the same index,
                        // which now holds the element that followed the removed one.
                        out--;
                        break;
                    } else if (cur_end_ms > nxt_end_ms) {
                        if (cur_begin_ms == nxt_begin_ms) {
                            ret.remove(in);
                            // in-- keeps the inner index on the element shifted into the removed
                            // slot.
                            in--;
                            continue;
                        } else {
                            cur.BeginTime = new Time();
                            cur.BeginTime.set(nxt.EndTime.toMillis(false));
                            continue;
                        }
                    }
                }
                // nxt starts inside cur. Example: cur 10:00–11:00 with nxt 10:30–12:00 ends cur at
                // 10:30; nxt 10:15–10:45 is removed.
                if (nxt_begin_ms >= cur_begin_ms && nxt_begin_ms < cur_end_ms) {
                    if (nxt_end_ms <= cur_end_ms) {
                        ret.remove(in);
                        in--;
                    } else if (nxt_end_ms > cur_end_ms) {
                        // 右交
                        if (cur_begin_ms == nxt_begin_ms) {
                            ret.remove(out);
                            out--;
                            break;
                        }
                        cur.EndTime = new Time();
                        cur.EndTime.set(nxt.BeginTime.toMillis(false));
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 检查是否属于已有时间段
     *
     * @param fst
     * @return
     */
    private boolean filterSigned(XmSignRect fst) {
        // Compares the new span fst with every stored span. It returns true when fst is already
        // covered and must be dropped. Otherwise it trims fst in place, deletes stored spans that
        // fst wholly covers, and returns false. addSignRect calls it while holding
        // SyncTimeSignRect, since it edits mTimeSignRects.
        try {
            for (int out = 0; out < mTimeSignRects.size(); out++) {
                XmSignRect cur = mTimeSignRects.get(out);
                long cur_begin_ms = (cur.timeRect.BeginTime == null) ? 0 : cur.timeRect.BeginTime.toMillis(false);
                long cur_end_ms = cur.timeRect.EndTime.toMillis(false);
                long fst_begin_ms = (fst.timeRect.BeginTime == null) ? 0 : fst.timeRect.BeginTime.toMillis(false);
                long fst_end_ms = fst.timeRect.EndTime.toMillis(false);
                // A stored span starting inside fst: if it also ends inside, it is superseded and
                // removed; if it runs past, fst is cut to end where it begins, e.g. fst
                // 10:00–12:00 against stored 11:00–13:00 becomes 10:00–11:00.
                if (cur_begin_ms >= fst_begin_ms && cur_begin_ms < fst_end_ms) {
                    if (cur_end_ms <= fst_end_ms) {
                        // 完全包含
                        mTimeSignRects.remove(out);
                        out--;
                        continue;
                    } else if (cur_end_ms > fst_end_ms) {
                        if (cur_begin_ms == fst_begin_ms) {
                            return true;
                        } else {
                            fst.timeRect.EndTime = new Time();
                            fst.timeRect.EndTime.set(cur.timeRect.BeginTime.toMillis(false));
                            continue;
                        }
                    }
                }
                // fst starting inside a stored span: wholly inside means it adds nothing; running
                // past moves fst's start to the stored end, e.g. stored 10:00–11:00 and fst
                // 10:30–12:00 gives 11:00–12:00.
                if (fst_begin_ms >= cur_begin_ms && fst_begin_ms < cur_end_ms) {
                    if (fst_end_ms <= cur_end_ms) {
                        return true;
                    } else if (fst_end_ms > cur_end_ms) {
                        // 右交
                        if (cur_begin_ms == fst_begin_ms) {
                            mTimeSignRects.remove(out);
                            out--;
                        } else {
                            fst.timeRect.BeginTime = new Time();
                            fst.timeRect.BeginTime.set(cur.timeRect.EndTime.toMillis(false));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops the scan, and fst is then kept with whatever trimming it already
            // got.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 计算
     */
    private void calculateSigns() {
        // Refreshes the pixel ranges of both band lists from the current centre and scale; the
        // live band is set separately in pxOffsetAndCalculate.
        calculateSignRects();
        calculateUnSignRects();

    }

    private void calculateSignRects() {
        // Converts each stored span to pixels with mCenterX + (time − centre) × mLenPerMSec.
        // Example at 0.000075 px/ms: a span starting one hour before the centre begins 270 px left
        // of the centre line. If the lock is not obtained within 300 ms, the pixels keep their
        // previous values for this pass.
        long start = System.currentTimeMillis();
        boolean b_lock = false;
        try {
            b_lock = SyncTimeSignRect.tryLock(300, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } finally {
            long cost = System.currentTimeMillis() - start;
        }

        if (b_lock) {
            for (XmSignRect signed : mTimeSignRects) {
                long begin_ms = (signed.timeRect.BeginTime == null) ? 0 : signed.timeRect.BeginTime.toMillis(false);
                signed.beginX = ((signed.timeRect.BeginTime == null) ? mLeft : mCenterX)
                        + (begin_ms - mCenterTimeMs) * mLenPerMSec;
                float end_x = (signed.timeRect.EndTime == null) ? mRight : mCenterX;
                signed.endX = end_x + (signed.timeRect.EndTime.toMillis(false) - mCenterTimeMs) * mLenPerMSec;
            }
            SyncTimeSignRect.unlock();
        }
    }

    private void calculateUnSignRects() {
        // Same conversion as calculateSignRects, applied to the no-data spans under their own
        // lock.
        long start = System.currentTimeMillis();

        boolean b_lock = false;
        try {
            b_lock = SyncTimeUnSignRect.tryLock(300, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } finally {
            long cost = System.currentTimeMillis() - start;

        }

        if (b_lock) {
            for (XmSignRect signed : mTimeUnSignRects) {
                long begin_ms = (signed.timeRect.BeginTime == null) ? 0 : signed.timeRect.BeginTime.toMillis(false);
                signed.beginX = ((signed.timeRect.BeginTime == null) ? mLeft : mCenterX)
                        + (begin_ms - mCenterTimeMs) * mLenPerMSec;
                float end_x = (signed.timeRect.EndTime == null) ? mRight : mCenterX;
                signed.endX = end_x + (signed.timeRect.EndTime.toMillis(false) - mCenterTimeMs) * mLenPerMSec;
            }
            SyncTimeUnSignRect.unlock();
        }
    }

    /**
     * Colour of the live band drawn between the current time and its mirror when the centre is
     * ahead of now.
     */
    public void setRealColor(int color) {
        mRealPaint.setColor(color);
    }

    /**
     * One runnable instance is reused for every restore; ctrlFinish clears its exit flag before
     * each start and pxOffset sets it to stop the loop.
     */
    private XmRestoreRunable mRestoreRunnable = new XmRestoreRunable();
    // 回位Handler
    private BaseHandler<XmScale> mRestoreHandler;
    /**
     * Future of the running restore loop; pxOffset waits on it, and the loop sets it back to null
     * when it ends.
     */
    NetAsyncTask.NetFutureTask mRestoreTask;

    /**
     * 设置当前时间
     *
     * @param newCenterTimeMs
     */
    public void initCenterTime(long newCenterTimeMs) {
        // Puts both the centre and the stored current time at the given instant, then rebuilds
        // ticks and bands; geometry from setDrawRect must already be set for the pixel results to
        // mean anything.
        isInited = true;
        mCenterTimeMs = newCenterTimeMs;
        // 保留固有的标签值
        mCurTimeMs = newCenterTimeMs;
        calculateScales();
        calculateSigns();
    }

    public void setDrawRect(int left, int right, int top, int bottom) {
        // Only horizontal changes trigger recomputation, because tick and band x positions depend
        // on mLeft, mRight and the width alone; top and bottom are used only when drawing.
        boolean resized = left != mLeft || right != mRight;
        this.mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
        mWid = mRight - mLeft;
        mHei = mBottom - mTop;
        // The scale must be known before the centre time is seeded below, since initCenterTime
        // rebuilds the ticks from it.
        caculateLenPerMsec();
        mCenterX = mLeft + (float) mWid / 2;

        // 默认当前时间作为中线时间
        if (!isInited) {
            Time curTime = new Time();
            curTime.setToNow();
            initCenterTime(curTime.toMillis(false));
            // The seed span has no begin and ends now, marking everything before the start as
            // lacking data until setUnSignRect replaces it.
            XmSignRect uninited = new XmSignRect();
            uninited.timeRect.BeginTime = null;
            uninited.timeRect.EndTime = new Time();
            uninited.timeRect.EndTime.set(mCurTimeMs);
            SyncTimeUnSignRect.lock();
            mTimeUnSignRects.add(uninited);
            SyncTimeUnSignRect.unlock();
            calculateSigns();
            // A begin of 0 makes notifyNoSignListener report the 24 hours before now.
            notifyNoSignListener(0, curTime.toMillis(false));
        } else if (resized) {
            // A new width moves the ticks and bands.
            calculateScales();
            calculateSigns();
        }
    }

    private void caculateLenPerMsec() {
        // Example: 1080 px over 4 hours (14,400,000 ms) gives 0.000075 px/ms, so a 6-minute tick
        // step is 27 px.
        mLenPerMSec = mWid / (WholeHours * 60 * 60 * 1000);
    }

    /**
     * 进入无录像区域监听
     */
    private OnEnterNoSignZoneListener mEnterNoSignListener;

    public void setOnEnterNoSignzoneListener(OnEnterNoSignZoneListener lis) {
        mEnterNoSignListener = lis;
    }

    /**
     * 回放监听
     */
    private OnEnterPlaybackListener mEnterPlaybackLis;

    /**
     * 实时体监听
     */
    private OnEnterRealTimeListener mEnterRealLis;

    /**
     * 无文件时间点
     */
    private OnEnterNoFilePointListener mEnterNoFilePointLis;

    public void setOnEnterRealplayListener(OnEnterRealTimeListener lis) {
        mEnterRealLis = lis;
    }

    public void setOnEnterPlaybackListener(OnEnterPlaybackListener lis) {
        mEnterPlaybackLis = lis;
    }

    /**
     * 无文件时间点监听
     *
     * @param lis
     */
    public void setOnEnterNoFilePointListener(OnEnterNoFilePointListener lis) {
        mEnterNoFilePointLis = lis;
    }

    /**
     * 放大时间线，即减小时间线代表的时间长度
     *
     * @param amplification 放大系数，大于1放大比例，小于1缩小比例
     */
    public boolean pxScaleZoom(float amplification) {
        // Example: amplification 2 at 4 hours gives 2 hours; 0.5 at 40 hours gives 80, which is
        // clamped to 48.
        WholeHours /= amplification;
        if (WholeHours < MinWholeHours)
            WholeHours = MinWholeHours;
        else if (WholeHours > MaxWholeHours)
            WholeHours = MaxWholeHours;

        // Tick lines thin as more hours are shown: the stroke is 2 × (2 / hours) with a floor of 1
        // px, e.g. 3 hours gives about 1.33 px and 8 hours gives 1 px; at 2 hours or less it stays
        // 2 px.
        float time_ratio = 2.0F / WholeHours;
        if (time_ratio < 1) {
            if (StandardVerLineWid * time_ratio < 1) {
                // 防止竖线消失
                mVerLinePaint.setStrokeWidth(1);
            } else {
                mVerLinePaint.setStrokeWidth(StandardVerLineWid * time_ratio);
            }
        } else {
            mVerLinePaint.setStrokeWidth(StandardVerLineWid);
        }
        caculateLenPerMsec();
        calculateScales();
        calculateSigns();
        // Always returns true.
        return true;
    }

    /**
     * 获取一个偏移时间点的偏移像素
     *
     * @param timeMs 偏移时间
     * @return 像素(有正负号之分)
     */
    public float pxOffsetToCenterTime(long timeMs) {
        // Example: 10 minutes after the centre at 0.000075 px/ms is +45 px; earlier times give
        // negative values.
        return (timeMs - mCenterTimeMs) * mLenPerMSec;
    }

    /**
     * 获取某段时间对应多长的像素
     *
     * @param timeMs 时间
     * @return 像素(有正负号之分)
     */
    public float pxLenAtTime(long timeMs) {
        // Scales a duration only, independent of the centre.
        return timeMs * mLenPerMSec;
    }

    /**
     * 偏移时间线，同时计算刻度
     *
     * @param pxOffset 像素偏移量，正数为时间前进，负数为时间后退
     * @return 是否进行了滚动，回到最前面不可再继续滚动的时候返回false
     */
    public boolean pxOffset(float pxOffset) {
        // Stops any restore loop and blocks until its task finishes, so the gesture and the
        // restore do not both move the centre; exceptions while waiting are printed and ignored.
        mRestoreRunnable.setExit(true);

        try {

            if (mRestoreTask != null) {

                mRestoreTask.get();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pxOffsetAndCalculate(pxOffset);
    }

    /**
     * Applies a pixel shift to the centre time and handles three cases relative to the wall clock,
     * which it also stores in mCurTimeMs. Behind now, the centre moves freely and the live band is
     * hidden. Ahead of now by less than the MaxOutCurTimePx limit, the centre moves and the live
     * band spans from now to its mirror across the centre line. Further ahead, the centre is
     * clamped to that limit and false is returned.
     */
    final boolean pxOffsetAndCalculate(float pxOffset) {
        boolean isRoll = false;
        long start = System.currentTimeMillis();
        long centerToCurTime = (long) (pxOffset / mLenPerMSec) + mCenterTimeMs;

        // 当前时间中线向右侧滚动一段（取该时间的像素长度为参考）距离返回最前面（当前时间位于中线）
        long max_out_time_step = (long) (MaxOutCurTimePx / mLenPerMSec);

        long cur_ms = -1;
        Time timeNow = new Time();

        timeNow.setToNow();
        cur_ms = timeNow.toMillis(false);
        mCurTimeMs = cur_ms;

        // Clamp case: the centre becomes now + limit, so the live band runs from about 20 px left
        // of the centre line to 20 px right of it. Example at 0.000075 px/ms: the 20 px limit is
        // 266,666 ms, about four and a half minutes.
        if (centerToCurTime >= cur_ms + max_out_time_step) {// 规定一个像素超出的时间段长度，避免跳跃幅度过大

            mCenterTimeMs = cur_ms + max_out_time_step;

            calculateScales();

            // 实时直播
            float now_offset_ms = (float) (mCurTimeMs - mCenterTimeMs);
            float begin = mCenterX + now_offset_ms * mLenPerMSec;
            mTimeRealRect.beginX = begin;

            // The end mirrors begin across the centre line: 2 × mCenterX − begin.
            mTimeRealRect.endX = mCenterX - begin + mCenterX;
            calculateSigns();
        } else if (centerToCurTime < cur_ms) {// 表示中线小于当前时间，即选择时间段
            mCenterTimeMs = centerToCurTime;

            calculateScales();

            // 实时直播
            mTimeRealRect.beginX = 0;
            // A beginX of 0 is the marker onDraw uses to skip the live band.
            mTimeRealRect.endX = 0;

            isRoll = true;
            calculateSigns();
        } else {
            // 中线位于当前时间右侧允许超出的范围内
            mCenterTimeMs = centerToCurTime;

            calculateScales();

            // Example: with the centre 2 minutes ahead of now at 0.000075 px/ms, begin lands 9 px
            // left of the centre line and the end 9 px right.
            float now_offset_ms = (float) (mCurTimeMs - mCenterTimeMs);
            float begin = mCenterX + now_offset_ms * mLenPerMSec;
            mTimeRealRect.beginX = begin;

            mTimeRealRect.endX = mCenterX - begin + mCenterX;

            isRoll = true;
            calculateSigns();
        }

        return isRoll;
    }

    /**
     * 根据时间点和对应时刻的x轴计算x轴的值
     *
     * @param time
     * @return
     */
    private float getXByTime(long time) {
        // Same formula that calculateSignRects uses for band edges.
        return mCenterX + (time - mCenterTimeMs) * mLenPerMSec;
    }

    /**
     * 通过X轴坐标计算时间
     *
     * @param x
     * @return
     */
    private long getTimeByX(float x) {
        // Inverse of getXByTime. Example: getTimeByX(mRight) is the centre time plus half of
        // WholeHours, e.g. two hours at the default 4.
        return (long) (mCenterTimeMs + (x - mCenterX) / mLenPerMSec);
    }

    /**
     * 通知界面
     *
     * @param begin_ms
     * @param end_ms
     */
    private void notifyNoSignListener(long begin_ms, long end_ms) {
        // Normalises the reported gap before calling the listener. A begin of 0 (an open start)
        // becomes 24 hours before the end, a span of 24 hours or more is cut to its first 24
        // hours, and a span under one minute is not reported at all. Example: 10:00 to 10:00:30 is
        // dropped, and 0 to 15:00 reports 15:00 the previous day to 15:00.
        if (mEnterNoSignListener != null) {
            long begin_ms_judged = begin_ms;
            long end_ms_judged = end_ms;
            if (begin_ms_judged == 0) {
                begin_ms_judged = end_ms_judged - 24 * 60 * 60 * 1000;

            } else if ((end_ms_judged - begin_ms_judged) >= 24 * 60 * 60 * 1000) {

                end_ms_judged = begin_ms_judged + 24 * 60 * 60 * 1000;

            } else if ((end_ms_judged - begin_ms_judged) < 60 * 1000) {

                return;
            }
            Time begin_time = new Time();
            Time end_time = new Time();
            begin_time.set(begin_ms_judged);
            end_time.set(end_ms_judged);
            mEnterNoSignListener.onEnterNoSignZone(begin_time, end_time);
        }
    }

    /**
     * Called when a gesture ends, to decide what the centre now points at; the cases below are
     * tried in order.
     */
    public void ctrlFinish() {
        // When the centre is ahead of the last sampled current time, it reports live mode and
        // starts the loop that walks the centre back to now.
        if (mCenterTimeMs > mCurTimeMs) {
            if (mEnterRealLis != null) {
                mEnterRealLis.onEnterRealplay();
            }

            mRestoreRunnable.setExit(false);
            mRestoreTask = NetAsyncTask.executeParall(mRestoreRunnable);

        } else {
            float center_ratio = 0;
            XmTimeRect record_rect = null;
            SyncTimeSignRect.lock();
            // There is no break, so if bands overlap in pixels the last matching one wins.
            // center_ratio is the centre's fraction through that band, e.g. 10:15 in a 10:00–11:00
            // band gives 0.25, passed on as 25.
            for (int index = 0; index < mTimeSignRects.size(); index++) {
                XmSignRect temp = mTimeSignRects.get(index);
                if (mCenterX >= temp.beginX && mCenterX <= temp.endX) {
                    center_ratio = 1.0F * (mCenterTimeMs
                            - (temp.timeRect.BeginTime == null ? 0 : temp.timeRect.BeginTime.toMillis(false)))
                            / (temp.timeRect.EndTime.toMillis(false) - (temp.timeRect.BeginTime == null
                            ? 0 : temp.timeRect.BeginTime.toMillis(false)));
                    record_rect = mTimeSignRects.get(index).timeRect;
                }
            }
            SyncTimeSignRect.unlock();

            // When the centre lies in no recorded band, it reports the no-data span on screen, and
            // reports a no-file point when the centre is in no no-data band either.
            if (record_rect == null) {
                boolean in_unsigned_rect = false;

                SyncTimeUnSignRect.lock();
                for (int i = 0; i < mTimeUnSignRects.size(); i++) {
                    XmSignRect unsigned_rect = mTimeUnSignRects.get(i);
                    if (mCenterX >= unsigned_rect.beginX && mCenterX <= unsigned_rect.endX) {
                        in_unsigned_rect = true;
                        break;
                    }
                }
                SyncTimeUnSignRect.unlock();

                long begin_ms = -1;
                long end_ms = -1;
                SyncTimeUnSignRect.lock();
                // Only spans overlapping mLeft to mRight are considered, and the last such span
                // wins. An open start keeps 0, but its end is cut to the time at mRight; a span
                // wider than the screen gets its begin cut to the time at mLeft.
                for (int index = 0; index < mTimeUnSignRects.size(); index++) {
                    if (mTimeUnSignRects.get(index).beginX > mRight) {
                        continue;
                    }
                    if (mTimeUnSignRects.get(index).endX < mLeft) {
                        continue;
                    }

                    XmSignRect temp = mTimeUnSignRects.get(index);
                    begin_ms = temp.timeRect.BeginTime == null ? 0 : temp.timeRect.BeginTime.toMillis(false);
                    end_ms = temp.timeRect.EndTime == null ? 0 : temp.timeRect.EndTime.toMillis(false);
                    if (temp.timeRect.BeginTime == null) {
                        if (temp.endX > mRight) {
                            end_ms = getTimeByX(mRight);
                        }
                    }
                    if (temp.beginX < mLeft && temp.endX > mRight) {
                        begin_ms = getTimeByX(mLeft);
                    }
                }
                SyncTimeUnSignRect.unlock();

                // -1 means no span was on screen; a span with an open start still passes with
                // begin 0, which notifyNoSignListener widens to 24 hours.
                if (begin_ms != -1 && end_ms != -1) {
                    notifyNoSignListener(begin_ms, end_ms);
                }

                if (!in_unsigned_rect && mEnterNoFilePointLis != null) {
                    Time time = new Time();
                    time.set(mCenterTimeMs);

                    mEnterNoFilePointLis.onNoFile(time);
                }

                return;
            }
            if (mEnterPlaybackLis != null) {
                // The ratio is sent as a whole percent, truncated.
                mEnterPlaybackLis.onEnterPlayback(record_rect, (int) (center_ratio * 100));
            }
        }
    }

    /**
     * Rebuilds the tick lists for the visible window. The lists are cleared under TimeLock, then
     * every tick step from the left edge to mRight is classified by sorting, which takes the lock
     * per point, so onDraw may run between additions. Returns false only when interrupted while
     * waiting for the lock.
     */
    private boolean calculateScales() {
        boolean locked = false;
        try {
            locked = TimeLock.tryLock(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            return false;
        }
        if (locked) {
            mMinutes.clear();
            mHours.clear();
            mDays.clear();
            TimeLock.unlock();
        }

        // 计算有效分钟点

        long start = System.currentTimeMillis();

        // 刻度间隔（毫秒）
        long minutesstep_ms = 60 * 60 * 1000;

        // Step by visible span: under 6 hours 6 minutes, under 12 hours 12 minutes, under 24 hours
        // 24 minutes (24 × 60 × 1000 ms), up to 48 hours 48 minutes; the 1-hour default applies
        // only beyond that.
        if (WholeHours < 6) {
            minutesstep_ms = 6 * 60 * 1000;
        } else if (WholeHours < 12) {
            minutesstep_ms = 12 * 60 * 1000;
        } else if (WholeHours < 24) {
            minutesstep_ms = 1 * 24 * 60 * 1000;
        } else if (WholeHours <= 48) {
            minutesstep_ms = 2 * 24 * 60 * 1000;
        }

        // Time at the left edge: the centre minus half the visible span, e.g. 2 hours before the
        // centre at the default 4 hours.
        long bg_timems = mCenterTimeMs - (long) (mWid / (2 * mLenPerMSec));

        // First multiple of the step strictly after the left edge. Example with a 360,000 ms step
        // and a left edge at 1,000,000: 1,000,000 % 360,000 = 280,000, so first = 1,080,000, which
        // is 80,000 ms to the right. An edge already on a multiple yields the next one.
        long first_ms = minutesstep_ms - (bg_timems) % minutesstep_ms + bg_timems;

        float x = mLeft + (first_ms - bg_timems) * mLenPerMSec;

        long ms = first_ms;
        // Each step advances x by step × mLenPerMSec, e.g. 27 px for 6 minutes on a 1080 px,
        // 4-hour strip.
        while (x < mRight) {
            sorting(ms, x);
            ms += minutesstep_ms;
            x += minutesstep_ms * mLenPerMSec;
        }

        return true;
    }

    /**
     * Classifies one tick by its local clock time, since Time.set uses the local zone. Non-zero
     * seconds mean no tick, and a non-zero minute goes to mMinutes. A full hour goes to mHours
     * when WholeHours admits it and otherwise to mMinutes, while midnight also goes to mDays.
     * Example at 10 hours: 04:00 is labelled, while 03:00 is a plain minute tick.
     */
    private boolean sorting(long ms, float x) {
        try {
            // If the lock stays busy for 200 ms, this tick is left out but true is still returned.
            if (!TimeLock.tryLock(200, TimeUnit.MILLISECONDS)) {
                return true;
            }
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            return false;
        }
        Time time = new Time();
        try {
            time.set(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean added_to_hour = false;
        if (time.second == 0) {
            if (time.minute == 0) {
                // Labelled hours: every hour under 6 h, even hours under 12 h, multiples of 4
                // under 24 h, multiples of 8 up to 48 h.
                if (WholeHours < 6) {
                    mHours.add(new XmTimePoint(x, ms, time));
                    added_to_hour = true;
                } else if (WholeHours < 12) {
                    if (time.hour % 2 == 0) {
                        mHours.add(new XmTimePoint(x, ms, time));
                        added_to_hour = true;
                    }
                } else if (WholeHours < 24) {
                    if (time.hour % 4 == 0) {
                        mHours.add(new XmTimePoint(x, ms, time));
                        added_to_hour = true;
                    }
                } else if (WholeHours <= 48) {
                    if (time.hour % 8 == 0) {
                        mHours.add(new XmTimePoint(x, ms, time));
                        added_to_hour = true;
                    }
                }

                if (!added_to_hour) {
                    mMinutes.add(new XmTimePoint(x, ms, time));
                }
                // Midnight gets a label even when the hour rule above rejected it, and is then
                // drawn both as a minute tick and an hour tick.
                if (time.hour == 0) {
                    mDays.add(new XmTimePoint(x, ms, time));
                    // 整天也添加进 小时列表
                    if (!added_to_hour) {
                        mHours.add(new XmTimePoint(x, ms, time));
                    }
                }
            } else {
                mMinutes.add(new XmTimePoint(x, ms, time));
            }
        }
        TimeLock.unlock();
        return true;
    }

    /**
     * Returns a fresh Time each call, so callers may modify it without moving the centre.
     */
    public Time getCenterTime() {
        Time time = new Time();
        time.set(mCenterTimeMs);
        return time;
    }

    /**
     * A copy of the midnight ticks, taken without TimeLock.
     */
    public List<XmTimePoint> getDayX() {
        List<XmTimePoint> ret = new ArrayList<XmTimePoint>();
        ret.addAll(mDays);
        return ret;
    }

    /**
     * 将中线逐步回位到当前时间
     */
    class XmRestoreRunable implements Runnable {
        // 退出线程标志
        private volatile boolean isExit;

        private XmRestoreRunable() {
        }

        void setExit(boolean exit) {
            isExit = exit;
        }

        /**
         * Every 20 ms, while the centre is ahead of now and no exit was requested, it posts a 2 px
         * backward shift and a redraw to mRestoreHandler. From the 20 px cap this takes about ten
         * posts, fewer as time runs on. The loop condition sees mCurTimeMs refreshed by each
         * posted shift, and the loop clears mRestoreTask when it ends.
         */
        @Override
        public void run() {
            ThreadUtil.setThreadCurName("timeline mRestoreRunnable thread");
            while (mCenterTimeMs > mCurTimeMs && !isExit) {
                mRestoreHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the handler's thread, not on this worker.
                        pxOffsetAndCalculate(-1 * 2);

                        mParent.postInvalidate();

                    }
                });

                try {
                    Thread.sleep(20);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            mRestoreTask = null;

        }

    }

    /**
     * Draws HH:MM centred horizontally on x; the baseline y + (bottom − top)/2 − bottom places the
     * text's vertical middle at y.
     */
    private void drawHour(Canvas canvas, Time time, int x, int y) {
        String hour = toTwoBitInteger(time.hour);
        String minute = toTwoBitInteger(time.minute);
        String scale = hour + ":" + minute;

        float text_wid = mHourPaint.measureText(scale);
        mHourPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = mHourPaint.getFontMetrics();
        // 文字在 y 处垂直居中
        canvas.drawText(scale, x, (fm.bottom - fm.top) / 2 + y - fm.bottom, mHourPaint);
    }

    /**
     * One tick: its x on the strip, its epoch milliseconds and the local Time used for its label.
     */
    public static class XmTimePoint {

        public float x;
        // 时间刻度对应毫秒时间点
        long ms;
        // 时间刻度对应显示的时间
        public Time time;

        /**
         * 构造时间刻度点
         *
         * @param x    刻度在画板中的x轴坐标
         * @param ms   毫秒转换的时间
         * @param time 时间刻度时间
         */
        XmTimePoint(float x, long ms, Time time) {
            this.x = x;
            this.ms = ms;
            this.time = time;
        }

    }

    /**
     * A span in time together with its pixel range, which calculateSignRects or
     * calculateUnSignRects refresh after every move or zoom; the no-argument form starts with both
     * times null.
     */
    public static class XmSignRect {
        XmTimeRect timeRect;// 起止时间
        float beginX;// 起始像素
        float endX;// 结束像素

        public XmSignRect() {
            timeRect = new XmTimeRect(null, null);
        }

        public XmSignRect(XmTimeRect l_rect) {
            timeRect = l_rect;
        }
    }

    /**
     * Skips spans lying wholly left of mLeft or right of mRight, and fills the rest 2 px inside
     * the top and bottom edges.
     */
    private void drawRects(Canvas canvas, List<XmSignRect> rects, Paint paint) {
        for (XmSignRect cur : rects) {
            if (cur.endX <= mLeft) {
                continue;
            }
            if (cur.beginX >= mRight) {
                continue;
            }
            RectF a_draw_rect = new RectF(cur.beginX, mTop + 2, cur.endX, mBottom - 2);
            canvas.drawRect(a_draw_rect, paint);
        }
    }

    /**
     * Pads to two digits, e.g. 7 becomes 07 while 12 stays 12.
     */
    private String toTwoBitInteger(int number) {
        String ret = number + "";
        if (number <= 9) {
            ret = "0" + ret;
        }
        return ret;
    }

    /**
     * Paints in layers, later ones on top: ticks and labels, no-data bands, recorded bands, the
     * live band, the centre line, then the top and bottom rules. Each list is drawn only if its
     * lock comes within 50 or 200 ms; otherwise that layer is skipped for this frame.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Half the 4 px rule width, so ticks start at the inner edge of the top and bottom rules.
        float line_stroke_width = mHorLinePaint.getStrokeWidth() / 2;

        boolean b_lock = false;
        try {
            b_lock = TimeLock.tryLock(50, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        if (b_lock) {
            for (int index = 0; index < mHours.size(); index++) {
                XmTimePoint point = mHours.get(index);
                // Hour ticks reach 27 px in from each edge and carry a label at mid-height; the
                // minute ticks below reach 15 px.
                canvas.drawLine(point.x, mTop + line_stroke_width, point.x, mTop + HourVerLineLen, mVerLinePaint);
                canvas.drawLine(point.x, mBottom - line_stroke_width, point.x, mBottom - HourVerLineLen,
                        mVerLinePaint);
                drawHour(canvas, point.time, (int) point.x, (int) (mTop + mHei / 2));
            }

            for (int index = 0; index < mMinutes.size(); index++) {
                XmTimePoint point = mMinutes.get(index);
                canvas.drawLine(point.x, mTop + line_stroke_width, point.x, mTop + SixMinuteVerLineLen,
                        mVerLinePaint);
                canvas.drawLine(point.x, mBottom - line_stroke_width, point.x, mBottom - SixMinuteVerLineLen,
                        mVerLinePaint);
            }
            TimeLock.unlock();
        }

        b_lock = false;
        try {
            b_lock = SyncTimeUnSignRect.tryLock(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        if (b_lock) {
            drawRects(canvas, mTimeUnSignRects, mUnSignedPaint);
            SyncTimeUnSignRect.unlock();
        }

        b_lock = false;
        try {
            b_lock = SyncTimeSignRect.tryLock(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        if (b_lock) {
            drawRects(canvas, mTimeSignRects, mSignedPaint);
            SyncTimeSignRect.unlock();
        }

        // A beginX of 0 means there is no live band, because the centre is behind now.
        if (mTimeRealRect.beginX != 0) {
            canvas.drawRect(mTimeRealRect.beginX, mTop + 2, mTimeRealRect.endX, mBottom - 2, mRealPaint);
        }
        canvas.drawLine(mCenterX, mTop, mCenterX, mBottom, mCenterLinePaint);

        canvas.drawLine(mLeft, mTop, mRight, mTop, mHorLinePaint);
        canvas.drawLine(mLeft, mBottom, mRight, mBottom, mHorLinePaint);

    }

}
