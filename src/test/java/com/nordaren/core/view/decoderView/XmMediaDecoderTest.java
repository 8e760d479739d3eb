package com.nordaren.core.view.decoderView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.nordaren.core.model.XmSysDataDef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The stream of a camera through the decoder handed to the SDK, into XmRender's surfaces. */
@RunWith(RobolectricTestRunner.class)
public class XmMediaDecoderTest {
    private XmRender render;
    private XmMediaDecoder decoder;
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

        assertTrue(XmStaticStateCheck.isCoderBuildSuc);
        assertEquals(1, render.mTargetTex);
        for (int i = 0; i < 150 && rates.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(Long.valueOf(2), rates.get(0));
    }

    @Test
    public void decoderPlaysAgainAfterUnit() {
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
        assertEquals(Collections.emptyList(), failed);

        decoder.onVideoStream(keyFrame());

        assertEquals(Collections.singletonList("640x360"), failed);
    }
}
