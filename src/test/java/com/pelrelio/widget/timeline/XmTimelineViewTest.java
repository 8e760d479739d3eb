/*
 * Robolectric tests of the timeline view at 1200 by 350 px, driven by touch events built by hand,
 * plus two tests of its scale. setUp pins Android's clock to the host time and lays the view out.
 * It registers listeners that record the range the view asks for, the rect it wants played and any
 * switch to live, then draws once. The view tests answer the request with one recording, move the
 * timeline by drag, pinch or tap, and poll the main looper with await until a listener fires. The
 * scale tests check that a null list keeps the recordings, and that a draw runs while a
 * replacement of the no-data list waits on the scale's lock.
 */
package com.pelrelio.widget.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;

import com.nordaren.core.view.widget.timeline.XmScale;
import com.nordaren.core.view.widget.timeline.XmTimeRect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The timeline as a play screen uses it: 1200 px wide, 4 h across. */
@RunWith(RobolectricTestRunner.class)
public class XmTimelineViewTest {
    private static final long HOUR = 3600_000L;
    /**
     * 1200 px spanning 4 h gives 300 px per hour, so a drag of 1.5 h is 450 px.
     */
    private static final float PX_PER_HOUR = 1200 / 4f;
    private XmTimelineView view;
    private long now;
    /**
     * Begin and end of the last range the view asked recordings for, filled by the no-signal-zone
     * listener.
     */
    private final long[] asked = new long[2];
    /**
     * Set by the listeners registered in setUp. await stops once a value is non-null, so a test
     * clears it before waiting for a second report.
     */
    private final AtomicReference<XmTimeRect> played = new AtomicReference<>();
    private final AtomicReference<Boolean> live = new AtomicReference<>();

    @Before
    public void setUp() {
        // android's clock (Time.setToNow) is the host's paused clock: set it to today
        now = System.currentTimeMillis();
        // Pinned before the view is built, which the first test relies on when it expects the
        // request to end at now.
        SystemClock.setCurrentTimeMillis(now);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new XmTimelineView(activity);
        activity.setContentView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(350, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1200, 350);
        view.setOnEnterNosignZoneListener((begin, end, step) -> {
            asked[0] = begin;
            asked[1] = end;
        });
        view.setOnEnterPlaybackListener((rect, percent) -> played.set(rect));
        view.setOnEnterRealTimeListener(() -> live.set(true));
        // By the end of setUp the view must already have asked for its first range; the first test
        // reads asked with no further step.
        draw();
    }

    private void draw() {
        view.draw(new Canvas(Bitmap.createBitmap(1200, 350, Bitmap.Config.ARGB_8888)));
    }

    /** The camera's recordings for the range the timeline asked for, as the screen hands them on. */
    private void answer(long start, long end) {
        // The bounds last asked for are passed back, so the answer matches the request the view
        // made.
        view.setRecordRanges(Collections.singletonList(new TimeRange(start, end)), asked[0], asked[1]);
    }

    /**
     * Builds one pointer per x, with ids counting from 0, all at y 300 inside the 350 px height.
     * down is the gesture's start time and at is this event's time.
     */
    private static MotionEvent event(long down, long at, int action, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 300;
        }
        return MotionEvent.obtain(down, at, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A slow one-finger drag (no fling) from x to x + dx. */
    private void drag(float x, float dx) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, x));
        // The drag is ten moves, 50 ms apart, each a tenth of dx. A last move and the release come
        // at 1500 ms, so the finger rests for 1000 ms before it lifts.
        for (int i = 1; i <= 10; i++) {
            view.onTouchEvent(event(t, t + 50 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10));
        }
        view.onTouchEvent(event(t, t + 1500, MotionEvent.ACTION_MOVE, x + dx));
        view.onTouchEvent(event(t, t + 1500, MotionEvent.ACTION_UP, x + dx));
    }

    /** Runs the main looper until the timeline's idle tick (400 ms after release) has answered. */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Waits at most 100 rounds of 20 ms, about 2 s, well past the 400 ms tick. It returns null
        // if the listener never fired, so callers assert non-null.
        for (int i = 0; i < 100 && ref.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ref.get();
    }

    @Test
    public void asksForTheLastDayAndDragOntoARecordingPlaysIt() throws Exception {
        // The first request must end within 1 s of now and cover exactly 24 h.
        assertEquals(now, asked[1], 1000);
        assertEquals(24 * HOUR, asked[1] - asked[0]);
        // One recording, from 2 h before now to 1 h before now.
        answer(now - 2 * HOUR, now - HOUR);

        // A 450 px drag to the right moves the view 1.5 h back, to now - 1.5 h, which is inside
        // the recording. The played rect must start at the recording's start.
        drag(300, 1.5f * PX_PER_HOUR);

        XmTimeRect rect = await(played);
        assertNotNull(rect);
        assertEquals(now - 2 * HOUR, rect.BeginTime.toMillis(false), 1000);
        // Landing on a recording must not also report a return to live.
        assertEquals(null, live.get());
    }

    @Test
    public void dragPastTheLiveEdgeReturnsToLive() throws Exception {
        answer(now - 2 * HOUR, now - HOUR);
        drag(300, 1.5f * PX_PER_HOUR);
        assertNotNull(await(played));

        // A 900 px drag to the left is 3 h forward, to about now + 1.5 h, past the live edge.
        drag(900, -3 * PX_PER_HOUR);

        assertEquals(Boolean.TRUE, await(live));
        // let the walk back to the live edge finish, so its thread ends with the test
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pinchOutHalvesTheSpanSoADragCoversHalfTheTime() throws Exception {
        // A 10 min recording, from 50 to 40 min before now.
        answer(now - 50 * 60_000L, now - 40 * 60_000L);
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, 500));
        // The second finger goes down as pointer index 1, 200 px from the first. Moving the
        // fingers to 400 and 800 spreads them to 400 px, twice the distance.
        view.onTouchEvent(event(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500, 700));
        view.onTouchEvent(event(t, t + 300, MotionEvent.ACTION_MOVE, 400, 800));
        // The second finger lifts first, and then the first finger lifts alone at 400, where the
        // pinch left it.
        view.onTouchEvent(event(t, t + 400, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 800));
        view.onTouchEvent(event(t, t + 400, MotionEvent.ACTION_UP, 400));

        // 1.5 h of the unzoomed scale is 45 min now: the centre lands on the recording
        drag(300, 1.5f * PX_PER_HOUR);

        assertNotNull(await(played));
    }

    // A tap (no move) ends the motion like any release, so the idle tick runs again
    @Test
    public void aTapEndsTheMotionSoTheIdleTickRunsAgain() throws Exception {
        answer(now - 2 * HOUR, now - HOUR);
        drag(300, 1.5f * PX_PER_HOUR);
        assertNotNull(await(played));
        // Cleared so that await waits for a new playback report and does not return the earlier
        // one.
        played.set(null);
        long t = SystemClock.uptimeMillis();
        // A tap at the centre: down and up 100 ms apart, with no move between.
        view.onTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, 600));
        view.onTouchEvent(event(t, t + 100, MotionEvent.ACTION_UP, 600));
        assertNotNull(await(played));
    }

    /**
     * Wrapped in an ArrayList so the list the scale receives can be changed, unlike the singleton
     * list.
     */
    private static List<XmTimeRect> rects(long start, long end) {
        Time begin = new Time();
        begin.set(start);
        Time stop = new Time();
        stop.set(end);
        return new ArrayList<>(Collections.singletonList(new XmTimeRect(begin, stop)));
    }

    @Test
    public void noRecordingListKeepsTheRecordings() {
        XmScale scale = new XmScale(view.getContext(), view);
        scale.addSignRect(rects(now - 2 * HOUR, now - HOUR));

        // A null list must not clear the recording added above.
        scale.addSignRect(null);

        assertEquals(1, scale.getSignedRects().size());
    }

    @Test
    public void noDataBandsDrawnWhileNewOnesArrive() throws Exception {
        XmScale scale = new XmScale(view.getContext(), view);
        scale.setDrawRect(0, 1200, 100, 350); // no data up to now
        // Only drawRect(RectF, Paint) is overridden; it records each rect instead of drawing, and
        // other draw calls are not counted.
        List<RectF> drawn = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1200, 350, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                drawn.add(rect);
            }
        };
        // Replaces the no-data list from another thread, which must wait because the lock is taken
        // below.
        Thread replace = new Thread(() -> scale.setUnSignRect(rects(now - 2 * HOUR, now - HOUR)));
        XmScale.SyncTimeUnSignRect.lock(); // as a draw of the bands holds it
        try {
            replace.start();
            // Waits up to 500 rounds of 10 ms, about 5 s, until that thread is queued on the lock,
            // so the draw runs while the replacement is pending.
            for (int i = 0; i < 500 && !XmScale.SyncTimeUnSignRect.hasQueuedThread(replace); i++) {
                Thread.sleep(10);
            }
            // The draw runs while the replacement still waits. The test expects exactly one rect
            // from it, the no-data band set by setDrawRect.
            scale.onDraw(canvas);
        } finally {
            XmScale.SyncTimeUnSignRect.unlock();
        }
        // The lock is released in finally first, so the replacement can finish before the join.
        replace.join(5000);

        assertEquals(1, drawn.size());
    }
}
