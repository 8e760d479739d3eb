/*
 * Decodes AAC-LATM audio frames with a MediaCodec decoder and plays the resulting PCM through an
 * AudioTrack stream, both set up for 8000 Hz mono 16-bit. The lifecycle methods move one state
 * field through init, start, pause, stop and uninit. decode() feeds a frame only while that state
 * is started and the audio switch is on. Each decode() call pushes one input frame and pulls back
 * at most one decoded buffer without waiting, and that buffer goes straight to the track.
 */
package com.nordaren.core.view.decoderView;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.view.decoderView.data.IXmDecoderQuery;
import com.nordaren.core.view.decoderView.data.XmDecoderState;

import java.nio.ByteBuffer;

public class XmAACDecoder implements IXmAudioDecoderCtrl, IXmDecoder,
        IXmDecoderQuery {
    private MediaCodec mAACDecoder;
    private XmDecoderState mCurState = XmDecoderState.State_NoInit;
    private AudioTrack m_trackplayer;
    private boolean bPause = false;
    private boolean isSwitchOpen = true;

    public XmAACDecoder() {
    }

    @Override
    public boolean init_decode() {
        // Repeat calls return true and keep the existing codec and track. New ones are built only
        // after unit_decode resets the state to NoInit.
        if (mCurState.value >= XmDecoderState.State_Init.value)
            return true;
        try {
            // The track buffer is the platform minimum for the same rate, channel and encoding
            // that the codec format below declares, so decoded PCM can be written as is.
            int adec_bufsize = AudioTrack.getMinBufferSize(8000,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            m_trackplayer = new AudioTrack(android.media.AudioManager.STREAM_MUSIC,
                    8000, android.media.AudioFormat.CHANNEL_OUT_MONO,
                    android.media.AudioFormat.ENCODING_PCM_16BIT,
                    adec_bufsize, android.media.AudioTrack.MODE_STREAM);
            mAACDecoder = MediaCodec.createDecoderByType("audio/mp4a-latm");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        MediaFormat mediaFormat = new MediaFormat();
        mediaFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 8000);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 65536);
        ByteBuffer csd0 = ByteBuffer.allocate(2);
        csd0.put(0, (byte) 0x15);
        csd0.put(1, (byte) 0x88);
        // The two setup bytes reach the decoder as csd-0, the codec-specific data MediaCodec reads
        // from the format.
        mediaFormat.setByteBuffer("csd-0", csd0);
        mediaFormat.setInteger("aac-profile", MediaCodecInfo.CodecProfileLevel.AACObjectHE);
        boolean bFail = false;
        try {
            mAACDecoder.configure(mediaFormat, null, null, 0);
        } catch (Exception e) {
            e.printStackTrace();
            bFail = true;
        }
        // A configure failure releases both the track and the codec before returning false.
        if (bFail) {
            m_trackplayer.release();
            mAACDecoder.release();
            return false;
        }
        // Init only once the codec is configured, so a failed init is tried again in full.
        mCurState = XmDecoderState.State_Init;
        return true;
    }

    @Override
    public boolean start_decode() {
        // Returns false until init_decode has succeeded, and true with no side effects when
        // already started.
        if (mCurState.value >= XmDecoderState.State_Init.value) {
            if (mCurState.value == XmDecoderState.State_Start.value) {
                return true;
            }
        } else {
            return false;
        }
        try {
            // If the codec start throws after the track is set playing, the state stays unchanged
            // and false is returned.
            m_trackplayer.play();
            mAACDecoder.start();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        mCurState = XmDecoderState.State_Start;
        return true;
    }

    @Override
    public boolean stop_decode() {
        // Stopping twice returns true. A decoder that was never started returns false and keeps
        // its state.
        if (mCurState != XmDecoderState.State_Stop) {
            if (mCurState.value < XmDecoderState.State_Start.value)
                return false;
            try {
                m_trackplayer.stop();
                mAACDecoder.stop();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            mCurState = XmDecoderState.State_Stop;
        }
        return true;
    }

    @Override
    public boolean pause_decode(boolean bPause) {
        // Pausing only swaps the state between State_pause and State_Start. Because decode()
        // requires State_Start, frames passed in while paused are rejected, not decoded.
        if (mCurState.value < XmDecoderState.State_Start.value)
            return false;
        this.bPause = bPause;
        if (this.bPause) {
            mCurState = XmDecoderState.State_pause;
        } else {
            mCurState = XmDecoderState.State_Start;
        }
        return true;
    }

    @Override
    public boolean unit_decode() {
        // The result of stop_decode is ignored, so a decoder that was initialised but never
        // started (where stop_decode returns false) is still released here.
        if (mCurState != XmDecoderState.State_NoInit) {
            try {
                stop_decode();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                m_trackplayer.release();
                mAACDecoder.release();
            } catch (Exception e) {
                e.printStackTrace();
                // If a release throws, false is returned and the state is left as it was.
                return false;
            }
            mCurState = XmDecoderState.State_NoInit;
        }
        return true;
    }

    @Override
    public IXmDecoderQuery getStateQueryer() {
        return this;
    }

    @Override
    public XmDecoderState getState() {
        return mCurState;
    }

    /**
     * Scratch fields that decodeAAC overwrites on every call; no value in them carries over
     * between calls.
     */
    MediaCodec.BufferInfo bufferInfo;
    int inputBufferIndex;
    ByteBuffer[] inputBuffers;
    ByteBuffer inputBuffer;
    int outputBufferIndex;
    ByteBuffer[] outputBuffers;
    ByteBuffer outputBuffer;

    public byte[] decodeAAC(byte[] inData) {
        byte[] outData;
        try {
            inputBuffers = mAACDecoder.getInputBuffers();
            outputBuffers = mAACDecoder.getOutputBuffers();
            // A timeout of -1 blocks until the codec frees an input buffer, so this call can wait
            // indefinitely.
            inputBufferIndex = mAACDecoder.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(inData);
                // Each frame is queued whole, at offset 0, with presentation time 0 and no flags.
                mAACDecoder.queueInputBuffer(inputBufferIndex, 0, inData.length, 0, 0);
            }
            bufferInfo = new MediaCodec.BufferInfo();
            // A timeout of 0 returns at once, so output for this frame may only appear on a later
            // call. Any negative index, including the INFO_ codes for changed buffers or format,
            // yields null.
            outputBufferIndex = mAACDecoder.dequeueOutputBuffer(bufferInfo, 0);
            if (outputBufferIndex >= 0) {
                //直接取出数据
                outputBuffer = outputBuffers[outputBufferIndex];
                // Position and limit bound the read to the decoded bytes; for example, offset 0
                // and size 4096 produce a 4096-byte array.
                outputBuffer.position(bufferInfo.offset);
                outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                outData = new byte[bufferInfo.size];
                outputBuffer.get(outData);
                // Only one output buffer is taken per call and it is released at once. Taking another without
                // releasing it would use up the output buffers and stall the codec.
                mAACDecoder.releaseOutputBuffer(outputBufferIndex, false);
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return outData;

    }

    @Override
    public void audio_switch(boolean isopen) {
        // With the switch off, decode() returns false and the frame never reaches the codec.
        this.isSwitchOpen = isopen;
    }

    @Override
    public boolean isAudioSwitchOpen() {
        return isSwitchOpen;
    }

    @Override
    public boolean decode(XmSysDataDef.XmPlayStreamInfo info) {
        // A frame with a null buffer is skipped but still counts as handled, so the call returns
        // true.
        if (mCurState == XmDecoderState.State_Start && isSwitchOpen) {
            if (info.buff != null) {
                byte[] outdata = decodeAAC(info.buff);
                if (!bPause && outdata != null) {
                    // The byte-array write on a stream-mode track blocks while the track has no
                    // room.
                    m_trackplayer.write(outdata, 0, outdata.length);
                }
            }

        } else {
            return false;
        }

        return true;
    }
}
