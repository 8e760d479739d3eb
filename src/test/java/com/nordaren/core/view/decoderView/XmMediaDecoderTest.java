/*
 * Drives XmMediaDecoder and its codec classes under Robolectric, where MediaCodec is the shadow
 * codec. Each test gets a render whose surfaces exist after onSurfaceCreated, and a decoder that
 * is initialised and started before the test and stopped and uninitialised after it. Decoder
 * failures land in the failed list as "WxH". Tests feed key frames through the decoder and also
 * drive XmCodec, XmCodecOutRunnable and XmAACDecoder directly, including races between the feed
 * and the drain.
 */
package com.nordaren.core.view.decoderView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.nordaren.core.model.XmSysDataDef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/** The stream of a camera through the decoder handed to the SDK, into XmRender's surfaces. */
@RunWith(RobolectricTestRunner.class)
public class XmMediaDecoderTest {
    private XmRender render;
    private XmMediaDecoder decoder;
    /**
     * A copy-on-write list, so additions made from any thread are seen when the test thread reads
     * it.
     */
    private final List<String> failed = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        render = new XmRender(context, new GLSurfaceView(context));
        render.onSurfaceCreated(null, null); // as the GL thread does once the view's surface is up
        decoder = new XmMediaDecoder(render, (w, h) -> failed.add(w + "x" + h));
        assertTrue(decoder.init_decode());
        assertTrue(decoder.start_decode());
    }

    @After
    public void tearDown() {
        decoder.stop_decode();
        decoder.unit_decode();
    }

    /**
     * Builds the one frame every decoder test feeds: 640x360, fixed sps and pps byte arrays, and a
     * zeroed payload of 2 * 1024 bytes.
     */
    private static XmSysDataDef.XmPlayStreamInfo keyFrame() {
        XmSysDataDef.XmPlayStreamInfo info = new XmSysDataDef.XmPlayStreamInfo();
        info.width = 640;
        info.height = 360;
        info.sps = new byte[]{0, 0, 0, 1, 0x67, 0x42, 0, 0x1e};
        info.pps = new byte[]{0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
        info.buff = new byte[2 * 1024];
        return info;
    }

    @Test
    public void keyFrameBuildsACodecOnTheRenderSurfaceAndTheRateIsReported() throws Exception {
        List<Long> rates = new CopyOnWriteArrayList<>();
        decoder.setOnStreamRateListener((video, audio) -> rates.add(video));

        decoder.onVideoStream(keyFrame());

        // The flag is read right after onVideoStream returns, so the codec is expected to be built
        // inside that call.
        assertTrue(XmStaticStateCheck.isCoderBuildSuc);
        // The target texture is expected to be 1, the same index the codec tests below pass to
        // render.getSurface.
        assertEquals(1, render.mTargetTex);
        // Rates arrive asynchronously, so this polls up to 150 times at 20 ms each (3 s) before
        // reading the first one.
        for (int i = 0; i < 150 && rates.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // With one frame of 2 * 1024 bytes fed, the first video rate is expected to be 2.
        assertEquals(Long.valueOf(2), rates.get(0));
    }

    @Test
    public void decoderPlaysAgainAfterUnit() {
        // A full stop and unit followed by init and start must leave the decoder able to build a
        // codec again. tearDown then stops and units this second cycle.
        decoder.stop_decode();
        decoder.unit_decode();
        decoder.init_decode();
        decoder.start_decode();

        decoder.onVideoStream(keyFrame());

        assertTrue(XmStaticStateCheck.isCoderBuildSuc);
    }

    @Test
    public void fourthKeyFrameWithoutAUsableSurfaceReportsTheFailure() {
        render.onPause(); // the surfaces are released: no codec can be built on them
        for (int i = 0; i < 3; i++) {
            decoder.onVideoStream(keyFrame());
        }
        // Three failed builds at 640x360 stay silent.
        assertEquals(Collections.emptyList(), failed);

        decoder.onVideoStream(keyFrame());

        // The fourth key frame is the one that reports 640x360, and it reports it once.
        assertEquals(Collections.singletonList("640x360"), failed);
    }

    @Test
    public void drainLoopTakesACodecSetJustBeforeItWaits() throws Exception {
        CountDownLatch drained = new CountDownLatch(1);
        // A codec with a null surface and empty parameter sets. Its outputMediaBuffer only opens
        // the latch and returns -5, so the test sees the drain loop call it without any real codec
        // work.
        XmCodec codec = new XmCodec(null, 640, 360, new byte[0], new byte[0]) {
            @Override
            public int outputMediaBuffer() {
                drained.countDown();
                return -5;
            }
        };
        XmCodecOutRunnable runnable = new XmCodecOutRunnable(null);
        // The runnable's private lock is fetched by reflection so the test can hold it and line up
        // the race.
        ReentrantLock lock = ReflectionHelpers.getField(runnable, "lock");
        Thread worker = new Thread(runnable);
        lock.lock(); // the worker sees no codec, then the codec is set before it takes the lock
        try {
            worker.start();
            // hasQueuedThread confirms the worker is parked on the held lock before the codec is
            // set. Without this wait, the codec could be set before the worker ever checks, and
            // the race would not be tested.
            for (int i = 0; i < 500 && !lock.hasQueuedThread(worker); i++) {
                Thread.sleep(10);
            }
            // Set while the worker is still blocked, so after it takes the lock it must read the
            // codec again rather than act on its earlier empty check.
            runnable.setCodec(codec);
        } finally {
            lock.unlock();
        }
        try {
            // The drain must call outputMediaBuffer within 5 s. exit and join sit in finally so
            // the worker stops even when the assertion fails.
            assertTrue(drained.await(5, TimeUnit.SECONDS));
        } finally {
            runnable.exit();
            worker.join(5000);
        }
    }

    @Test
    public void aacDecoderHandsOnEachDecodedChunkInTurn() {
        XmAACDecoder aac = new XmAACDecoder();
        assertTrue(aac.init_decode());
        assertTrue(aac.start_decode());
        aac.decodeAAC(new byte[]{1}); // the codec first tells its output format
        aac.decodeAAC(new byte[]{2});

        // The third call is expected to return the second input, {2}, so each call hands back the
        // chunk from the call before it.
        assertArrayEquals(new byte[]{2}, aac.decodeAAC(new byte[]{3}));
        aac.unit_decode();
    }

    /** Counts the codecs given back, as a device frees its hardware decoders. */
    @Implements(MediaCodec.class)
    public static class ShadowReleasedCodecs extends ShadowMediaCodec {
        /**
         * Static because Robolectric makes a shadow for each codec object; the test resets it
         * before use.
         */
        static final AtomicInteger released = new AtomicInteger();

        @Implementation
        protected void native_release() {
            released.incrementAndGet();
        }
    }

    @Test
    @Config(shadows = ShadowReleasedCodecs.class)
    public void codecThatRefusesTheSizeIsReleasedAndTheDrainBuildsNoOther() {
        AtomicInteger configured = new AtomicInteger();
        // Registers a shadow AVC decoder with 512-byte input and output buffers. Its configure
        // counts calls and always throws, like a device that cannot decode this size.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(512, 512, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                configured.incrementAndGet();
                throw new IllegalArgumentException("size not supported");
            }
        }));
        // Reset because the counter is static and other codecs may already have been released
        // through this shadow.
        ShadowReleasedCodecs.released.set(0);
        XmCodec codec = new XmCodec(render.getSurface(1), 640, 360, new byte[0], new byte[0]);

        // Feeding 8 bytes makes the codec try to configure, which throws, and the call returns -2.
        assertEquals(-2, codec.inputMediaBuffer(new byte[8], 0, 8, 0, 0));
        // The drain afterwards also returns -2 without configuring again.
        assertEquals(-2, codec.outputMediaBuffer());
        assertEquals(1, configured.get());
        // Exactly one configure attempt and one release: the refused codec is given back, and no
        // second codec is built.
        assertEquals(1, ShadowReleasedCodecs.released.get());
    }

    @Test
    public void drainThatFindsTheFeedStartingTheCodecUsesThatCodec() throws Exception {
        AtomicInteger configured = new AtomicInteger();
        XmCodec[] codec = new XmCodec[1];
        // The drain thread is created here but started from inside the first configure, so it runs
        // while the feed is mid-build.
        Thread drain = new Thread(() -> codec[0].outputMediaBuffer());
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(512, 512, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                // Later configures return at once and only raise the count.
                if (configured.incrementAndGet() > 1) return;
                drain.start(); // the feed is between creating the codec and marking it ready
                // Waits up to 5 s for the drain to be BLOCKED, which means it is stalled on a
                // monitor held by the feed, before letting configure finish.
                for (int i = 0; i < 500 && drain.isAlive() && drain.getState() != Thread.State.BLOCKED; i++) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }));
        codec[0] = new XmCodec(render.getSurface(1), 640, 360, new byte[0], new byte[0]);

        // The feed returns 0 once the codec is built. The drain, unblocked after that, must use
        // this same codec instead of configuring a second one.
        assertEquals(0, codec[0].inputMediaBuffer(new byte[8], 0, 8, 0, 0));
        drain.join(5000);

        assertEquals(1, configured.get());
        // Stops the codec built on surface 1 so it does not outlive the test.
        codec[0].stop();
    }
}
