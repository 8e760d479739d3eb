/*
 * Routes each SDK frame by its callback: onVideoStream goes to the video decoder and onAudioStream
 * to the audio one. Both callbacks first add the frame's size to the rate timer. Lifecycle calls
 * run audio before video. Start and stop wrap the timer around the decoders: it starts after audio
 * and stops before it.
 */
package com.nordaren.core.view.decoderView;

import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.OnGetDetailStreamListener;
import com.nordaren.core.sysInterface.OnStreamRateListener;
import com.nordaren.core.view.decoderView.data.IMediaCoder;
import com.nordaren.core.view.decoderView.data.IXmDecoderQuery;

/**
 * The decoder handed to the SDK (XmSystem.setDecoder): video frames go to XmVedioDecoder, audio to
 * XmAACDecoder, and the bytes of both are counted by XmStreamRateTimer. The state is the video
 * decoder's; a failing audio decoder leaves the video playing.
 */
public class XmMediaDecoder implements IMediaCoder {
    private final XmVedioDecoder mVedioDecoder;
    private final XmAACDecoder mAudioDecoder = new XmAACDecoder();
    private final XmStreamRateTimer mRateTimer = new XmStreamRateTimer();
    private OnGetDetailStreamListener mFrameListener;

    public XmMediaDecoder(IXmRender render, OnDecodeFailureListener failureListener) {
        // The render and the failure listener belong to the video side alone; the audio side has
        // no failure callback here.
        mVedioDecoder = new XmVedioDecoder(render, failureListener);
    }

    @Override
    public void onVideoStream(XmSysDataDef.XmPlayStreamInfo info) {
        // Bytes are counted before decoding, so the rate includes frames that the decoder rejects;
        // a frame with a null buff counts as 0.
        mRateTimer.addVedioStream(info.buff == null ? 0 : info.buff.length);
        mVedioDecoder.decode(info);
    }

    @Override
    public void onAudioStream(XmSysDataDef.XmPlayStreamInfo info) {
        mRateTimer.addAudioStream(info.buff == null ? 0 : info.buff.length);
        mAudioDecoder.decode(info);
    }

    @Override
    public boolean init_decode() {
        mAudioDecoder.init_decode();
        return mVedioDecoder.init_decode();
    }

    @Override
    public boolean unit_decode() {
        mAudioDecoder.unit_decode();
        return mVedioDecoder.unit_decode();
    }

    @Override
    public boolean start_decode() {
        mAudioDecoder.start_decode();
        mRateTimer.start();
        return mVedioDecoder.start_decode();
    }

    @Override
    public boolean stop_decode() {
        mRateTimer.stopIfStarted();
        mAudioDecoder.stop_decode();
        return mVedioDecoder.stop_decode();
    }

    @Override
    public boolean pause_decode(boolean pause) {
        // Pause and resume reach both decoders with the same flag.
        mAudioDecoder.pause_decode(pause);
        return mVedioDecoder.pause_decode(pause);
    }

    @Override
    public IXmDecoderQuery getStateQueryer() {
        return mVedioDecoder.getStateQueryer();
    }

    @Override
    public void setOnStreamRateListener(OnStreamRateListener listener) {
        // The rate listener goes straight to the timer, which both stream callbacks feed.
        mRateTimer.setOnStreamRateListener(listener);
    }

    @Override
    public void setOnGetFrameListener(OnGetDetailStreamListener listener) {
        mFrameListener = listener;
    }
}
