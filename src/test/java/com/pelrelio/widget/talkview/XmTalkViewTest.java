/*
 * Robolectric tests that the talk view's wave reacts to offered amplitudes. Each test builds an
 * activity, attaches the view and offers an amplitude. It then sleeps and idles the main looper
 * until the amplitude history is no longer all zero. The first test checks that a later draw gives
 * non-zero wave offsets. The second checks that amplitudes still get through after the view is
 * detached and attached again. Both tests end by replacing the content view, which detaches the
 * talk view.
 */
package com.pelrelio.widget.talkview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmTalkViewTest {
    /**
     * Sums absolute values, so positive and negative offsets cannot cancel out; the tests read a
     * zero sum as every entry being zero.
     */
    private static float sum(float[] values) {
        float s = 0;
        for (float v : values) {
            s += Math.abs(v);
        }
        return s;
    }

    @Test
    public void talkAmplitudeRaisesTheWave() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XmTalkView view = new XmTalkView(activity);
        activity.setContentView(view);
        // Exact 600 by 100 specs give the view the same size as the bitmap the canvas draws into.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Before any amplitude is offered, a draw must leave every offset at zero.
        assertEquals(0f, sum(view.waveOffsets), 0f);

        view.offerAmplitude(60f);
        // the sampler thread hands the amplitude to the main thread
        for (int i = 0; i < 100 && sum(view.amplitudeHistory) == 0; i++) {
            // The loop polls at most 100 times, 20 ms apart, so about 2 s in all. Idling the main
            // looper runs the tasks queued on it in the meantime.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The offsets are checked only after this second draw, which follows the history becoming
        // non-zero.
        view.draw(canvas);

        assertNotEquals(0f, sum(view.waveOffsets), 0f);
        activity.setContentView(new View(activity)); // detached: the sampler thread ends
    }

    /** Waits for every sampler thread to end. */
    private static void awaitSamplersEnd() throws InterruptedException {
        // Only live threads are listed. Any thread with a frame whose class name ends in
        // SampleRunnable is joined for up to 5 s.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().endsWith("SampleRunnable")) t.join(5000);
            }
        }
    }

    // A view detached and attached again samples again
    @Test
    public void waveAnimatesAgainAfterDetachAndReattach() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XmTalkView view = new XmTalkView(activity);
        activity.setContentView(view);
        activity.setContentView(new View(activity));
        // The first attachment's sampler must end before the view is attached again. The amplitude
        // offered next can then only reach the history through the new attachment.
        awaitSamplersEnd();
        activity.setContentView(view);
        view.offerAmplitude(60f);
        // This loop allows up to 250 polls, about 5 s, where the first test allows 100.
        for (int i = 0; i < 250 && sum(view.amplitudeHistory) == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotEquals(0f, sum(view.amplitudeHistory), 0f);
        activity.setContentView(new View(activity));
    }
}
