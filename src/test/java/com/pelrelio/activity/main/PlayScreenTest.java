/*
 * Opens the device play screen the way a user reaches it, then checks live decoding, two-way talk
 * and timeline playback. Each test calls open, which logs in, waits for the device list, taps the
 * first row and builds the play activity from the intent the main activity started. close tears
 * down both activities, clears the audio record source and logs out. streaming swaps the SDK's
 * decoder for a counter to tell whether frames still flow, and playbackTime reads the screen's
 * private playback time.
 */
package com.pelrelio.activity.main;

import static com.pelrelio.activity.main.MainScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sys.XmTalkManager;
import com.nordaren.core.sysInterface.IXmTalkManager.TalkState;
import com.nordaren.core.view.decoderView.XmRender;
import com.nordaren.core.view.decoderView.XmStaticStateCheck;
import com.nordaren.core.view.decoderView.data.IMediaCoder;
import com.pelrelio.AppHost;
import com.pelrelio.R;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.widget.talkview.XmTalkView;
import com.pelrelio.widget.timeline.XmTimelineView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The play screen as the app opens it: start, login, a tap on Front Door (1101) in the device list.
 * This host has no GL surface and no hardware decoder: the test does the GL thread's part
 * (onSurfaceCreated) and the decoders run on Robolectric's codec stand-in; nothing is drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {
    private ActivityController<V2MainActivity> main;
    private ActivityController<V2DevicePlayActivity> play;

    @After
    public void close() {
        if (play != null) {
            play.pause().stop().destroy();
        }
        // Unlike play, main is not null-checked; every test calls open, which assigns main first.
        main.pause().stop().destroy();
        ShadowAudioRecord.clearSource();
        sys().xmLogout();
    }

    private V2DevicePlayActivity open() throws Exception {
        main = login("alice@example.com", "alice123");
        ListView list = main.get().findViewById(R.id.device_list);
        // The wait ends once there are three rows and the first row's state reads Online, so the
        // tap below opens a camera that is shown as online.
        settle(() -> list.getChildCount() == 3
                && "Online".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.tv_dev_state)).getText()));
        list.getChildAt(0).performClick();
        // setup runs create, start and resume on the play activity, using the intent that started
        // returns for that class.
        play = Robolectric.buildActivity(V2DevicePlayActivity.class, started(V2DevicePlayActivity.class)).setup();
        return play.get();
    }

    private static Time playbackTime(V2DevicePlayActivity screen) {
        // Read by reflection from the field mPlaybackTime; the timeline test treats null as the
        // live view.
        return ReflectionHelpers.getField(screen, "mPlaybackTime");
    }

    /** Whether a camera's stream reaches the SDK's decoder (a counting one set in place of the screen's). */
    private static boolean streaming() throws Exception {
        AtomicInteger frames = new AtomicInteger();
        // Replaces whichever decoder the screen had set, so from then on frames reach only this
        // counter; each call installs a new one.
        XmSystem.getDecoderHolder().setDecoder((IMediaCoder) Proxy.newProxyInstance(IMediaCoder.class.getClassLoader(),
                new Class<?>[]{IMediaCoder.class}, (p, m, args) -> {
                    // A call on any IMediaCoder method counts as a frame arriving.
                    frames.incrementAndGet();
                    return null;
                }));
        // Only frames that arrive within these 400 ms are counted, so a stream that has already
        // stopped yields false.
        Thread.sleep(400);
        return frames.get() > 0;
    }

    /** A slow one-finger drag (no fling) across the timeline from x by dx. */
    private static void drag(View view, float x, float dx) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() - 5;
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 50 ms apart cover dx in equal tenths; for dx = 100 the pointer passes x +
            // 10, x + 20 … x + 100 by t + 500.
            view.onTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        // Repeating the end point one second after the last step brings the release velocity to
        // about zero, so the drag scrolls by dx without a fling.
        view.onTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void liveStreamOfTheTappedCameraIsDecodedWithItsRateAndStopsOnLeaving() throws Exception {
        V2DevicePlayActivity screen = open();
        // The renderer is the private field mRenderer of the play view, reached by reflection so
        // the test can call it.
        XmRender render = ReflectionHelpers.getField(screen.findViewById(R.id.play_video), "mRenderer");
        render.onSurfaceCreated(null, null); // the GL thread's part once the view's surface is up
        TextView rate = screen.findViewById(R.id.play_stream_rate);

        // The pattern requires a whole number without a leading zero, so 0 KB/s does not count as
        // a live rate.
        assertTrue(AppHost.settle(5000, () -> XmStaticStateCheck.isCoderBuildSuc && rate.getText().toString().matches("[1-9]\\d* KB/s")));

        play.pause();
        assertFalse(streaming());
    }

    @Test
    public void talkBeginsShowsTheMicrophonesWaveAndEnds() throws Exception {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                // Sets every second byte from offset + 1, which is the high byte of each 16-bit
                // little-endian sample, to 0x20, so each sample is at least 0x2000 = 8192 and the
                // wave gets a nonzero level.
                for (int i = offset + 1; i < offset + size; i += 2) {
                    data[i] = 0x20;
                }
                // Reports the whole request as read on every call.
                return size;
            }
        });
        V2DevicePlayActivity screen = open();
        Button talk = screen.findViewById(R.id.play_talk);
        XmTalkView wave = screen.findViewById(R.id.play_talk_wave);
        // The talk manager of device 1101, cast to the concrete class so the test can read its
        // state.
        XmTalkManager manager = (XmTalkManager) sys().xmGetTalkManager(1101);

        talk.performClick();
        // The last entry of amplitudeHistory is the newest; a value above zero shows that the
        // microphone level has reached the wave.
        assertTrue(AppHost.settle(5000, () -> wave.isShown() && wave.amplitudeHistory[wave.amplitudeHistory.length - 1] > 0));
        assertEquals("End talk", talk.getText().toString());
        assertEquals(TalkState.Opened, manager.getCurState());

        talk.performClick();
        assertTrue(AppHost.settle(5000, () -> manager.getCurState() == TalkState.NoOpen));
        assertEquals("Talk", talk.getText().toString());
        assertFalse(wave.isShown());
    }

    @Test
    public void timelineShowsTheRecordingsPlaysOneAndReturnsToLivePastNow() throws Exception {
        Time now = new Time();
        // Time.set takes second, minute, hour, day, zero-based month and year, so this is
        // 10:00:00.
        now.set(0, 0, 10, 2, 2, 2024); // half an hour after the recording of 09:00-09:30 that day
        // Setting the system clock makes this moment the screen's now.
        SystemClock.setCurrentTimeMillis(now.toMillis(false));
        V2DevicePlayActivity screen = open();
        XmTimelineView timeline = screen.findViewById(R.id.play_timeline);
        // The test takes the timeline's width to span four hours, so the drags are sized in hours.
        float pxPerHour = timeline.getWidth() / 4f;

        // Draws once onto an off-screen bitmap; the wait below then needs the timeline's private
        // rects list to be non-empty.
        timeline.draw(new Canvas(Bitmap.createBitmap(timeline.getWidth(), timeline.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(AppHost.settle(5000, () -> !((List<?>) ReflectionHelpers.getField(timeline, "rects")).isEmpty()));
        // Drags from the one-hour mark by three quarters of an hour; the checks below want a time
        // 30 to 60 minutes before now, which is the 09:00-09:30 recording.
        drag(timeline, pxPerHour, 0.75f * pxPerHour);

        assertTrue(AppHost.settle(5000, () -> playbackTime(screen) != null));
        long at = playbackTime(screen).toMillis(false) - now.toMillis(false);
        assertTrue(at + " ms from now", at >= -3600_000L && at <= -1800_000L);
        assertTrue(streaming());

        // between two recordings: the playback stops and the screen says there is none
        drag(timeline, pxPerHour, 0.5f * pxPerHour);
        // The no-record message is expected as the latest toast and is compared with the screen's
        // own string resource.
        assertTrue(AppHost.settle(5000, () -> screen.getString(R.string.play_no_record).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(streaming());

        // Dragging left by an hour and a half from the three-hour mark goes past now, where
        // playbackTime must return to null.
        drag(timeline, 3 * pxPerHour, -1.5f * pxPerHour);
        assertTrue(AppHost.settle(5000, () -> playbackTime(screen) == null));
        // The condition never holds, so this only waits 500 ms.
        settle(() -> false, 500); // the walk back to the live edge ends
    }
}
