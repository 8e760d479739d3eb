/*
 * Stand-in for the play controllers that the camera SDK's native library hands out (real-time
 * play, playback, recorded files). Not a player: a started controller sends the decoder set with
 * XmSystem.setDecoder the short sample stream of stubs/xm_stream.json in a loop, from a thread of its
 * own, until stopped; live play and playback share that one stream. It holds no passwords.
 */
package com.nordaren.core.sys;

import android.text.format.Time;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.view.decoderView.data.IMediaCoder;
import com.nordaren.utils.HexTrans;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class XmPlayCtrlStub implements IXmRealplayCameraCtrl, IXmPlaybackCameraCtrl, IXmFilePlayCtrl {
    private volatile Thread mFeeder;

    @Override
    public void clearSecurityPsw() {
    }

    /** Recorded files of this stand-in are never encrypted. */
    @Override
    public int getFileSecurityType(String path) {
        return 0;
    }

    @Override
    public boolean xmStart(int cameraId) {
        return XmSysApi.getInstance().native_xmGetOnlineState(cameraId) && feed();
    }

    @Override
    public boolean xmStart(int cameraId, Time begin) {
        if (!XmSysApi.getInstance().native_xmGetOnlineState(cameraId)) {
            return false;
        }
        if (XmSysApi.getInstance().native_xmGetRemoteDeviceList(cameraId, begin, begin).isEmpty()) {
            return XmSysApi.fail(109, XmErrInfo.ELEVEL_TIMEAREAERROR, "no recording at " + begin.format2445());
        }
        return feed();
    }

    @Override
    public synchronized boolean xmStop() {
        Thread feeder = mFeeder;
        mFeeder = null;
        if (feeder != null) {
            try {
                feeder.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    /** Starts the sample stream in place of the one running. */
    private synchronized boolean feed() {
        xmStop();
        final JSONObject stream;
        try {
            stream = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/xm_stream.json").toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return XmSysApi.fail(0, -1, "no sample stream: " + e);
        }
        mFeeder = new Thread("XmPlayCtrlStub stream") {
            @Override
            public void run() {
                JSONArray video = stream.getJSONArray("video");
                JSONArray audio = stream.getJSONArray("audio");
                for (int i = 0; mFeeder == this; i = (i + 1) % video.size()) {
                    IMediaCoder decoder = XmSysApi.sStreamCb;
                    if (decoder != null) {
                        XmSysDataDef.XmPlayStreamInfo frame = new XmSysDataDef.XmPlayStreamInfo();
                        frame.streamType = i == 0 ? 0 : 1;
                        frame.width = stream.getIntValue("width");
                        frame.height = stream.getIntValue("height");
                        if (i == 0) {
                            frame.sps = HexTrans.hexStr2ByteArr(stream.getString("sps"));
                            frame.pps = HexTrans.hexStr2ByteArr(stream.getString("pps"));
                        }
                        frame.buff = HexTrans.hexStr2ByteArr(video.getString(i));
                        decoder.onVideoStream(frame);
                        XmSysDataDef.XmPlayStreamInfo sound = new XmSysDataDef.XmPlayStreamInfo();
                        sound.buff = HexTrans.hexStr2ByteArr(audio.getString(i % audio.size()));
                        decoder.onAudioStream(sound);
                    }
                    try {
                        Thread.sleep(1000 / stream.getIntValue("fps"));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        mFeeder.start();
        return true;
    }
}
