/*
 * Decodes an H.264 stream with a MediaCodec that renders frames straight onto an XmSurface. The
 * constructor keeps the frame size and the SPS and PPS, which become csd-0 and csd-1 of the
 * decoder format; start() creates the codec lazily, normally from the first inputMediaBuffer call.
 * One thread feeds compressed data through inputMediaBuffer under inputLock while another drains
 * through outputMediaBuffer under outputLock, so feeding and draining do not block each other.
 * clear() and stop() take both locks, input first, so they flush or tear down the codec with no
 * feed or drain in progress. After stop() every feed or drain call returns -1.
 */
package com.nordaren.core.view.decoderView;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.xm.logger_lib.a_2;
import com.xm.logger_lib.b_2;
import com.xm.logger_lib.c;
import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.view.decoderView.data.BufferUtil;
import com.nordaren.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public class XmCodec implements XmSurface.SurfaceReleaseListener{
    private static final String TAG = "XmCodec";

    private MediaCodec mediaCodec;
    private boolean bInit = false;
    private boolean bStoped = false;
    private ReentrantLock inputLock = new ReentrantLock();
    private ReentrantLock outputLock = new ReentrantLock();
    private XmSurface mSurface;
    private int mWid;
    private int mHei;
    private ByteBuffer mSps;
    private ByteBuffer mPps;
    private static final long timeoutUs = 150 * 1000L;
    private ByteBuffer[] outputBuffers;
    private boolean bDebug = true;
    private boolean isFormatChanged = false;
    private boolean isWrited = false;
    public XmCodec(XmSurface suf, int wid, int hei, byte[] sps, byte[] pps) {
        mSurface = suf;
        mWid = wid;
        mHei = hei;
        mSps = BufferUtil.getByteBuffer(sps);
        mPps = BufferUtil.getByteBuffer(pps);
    }

    /**
     * True only when both dimensions match the ones the codec format is built from.
     */
    public boolean equalsSize(int wid, int hei) {
        if (mWid == wid && mHei == hei)
            return true;
        return false;
    }

    /**
     * Walks the platform codec list in order and skips encoders. Returns the name of the first
     * decoder whose supported types match mime ignoring case, or null when none does.
     */
    private String selectDecoder(String mime) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mime)) {
                    return codecInfo.getName();
                }
            }
        }

        return null;
    }

    public synchronized boolean start() {
        // The feed and the drain hold different locks, so this one serialises their starts: the
        // one that waited finds the codec set up and uses it.
        if (bInit) return true;
        LogUtils.e("MediaCodec", "start mWid " + mWid + " " + mHei);
        boolean bFail = false;
        // Passing the surface to configure below makes the codec render decoded frames onto it
        // instead of handing back pixel data.
        MediaFormat format = MediaFormat.createVideoFormat(
                "video/avc",
                mWid,
                mHei);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 2024);
        format.setByteBuffer("csd-0", mSps);
        format.setByteBuffer("csd-1", mPps);
        // The do/while(false) block lets each failing step break out to the shared return with
        // bFail set.
        do {
            if (format == null) {
                bFail = true;
                break;
            }
            String decoderType = format.getString(MediaFormat.KEY_MIME);
            mediaCodec = null;
            try {
                mediaCodec = MediaCodec.createDecoderByType(decoderType);
            } catch (Exception e) {
                e.printStackTrace();
                mediaCodec = null;
            }
            if (mediaCodec != null) {
                try {
                    mediaCodec.configure(format, mSurface.getmSurface(), null, 0);
                } catch (Throwable e) {
                    e.printStackTrace();
                    bFail = true;
                    XmSystem.getLoggerHolder().getLogger().log("----mediaCodec.configure exception-----");
                    // A configure failure releases the codec and leaves bInit false, so a later
                    // call builds a fresh codec.
                    mediaCodec.release();
                    mediaCodec = null;
                    break;
                }
                try {
                    mediaCodec.start();
                    // The surface gets this object as its release observer only once the codec has
                    // started; onSurfaceRelease does nothing here.
                    mSurface.setSurfaceReleaseObserver(this);
                    // The output buffer array is cached for outputMediaBuffer and replaced when
                    // the codec reports INFO_OUTPUT_BUFFERS_CHANGED.
                    outputBuffers = mediaCodec.getOutputBuffers();
                } catch (Exception e) {
                    e.printStackTrace();
                    XmSystem.getLoggerHolder().getLogger().log("----mediaCodec.start exception-----");
                    mediaCodec.release();
                    mediaCodec = null;
                }
                // On a start failure the codec is released and mediaCodec is null here, so bInit
                // stays false and the next input call tries start() again.
                bInit = mediaCodec != null;
                bFail = mediaCodec == null;
            } else {
                bFail = true;
            }
        } while (false);
        return !bFail;
    }

    public void clear() {
        // The locks are taken input then output, the same order stop() uses. flush then drops all
        // queued input and pending output while the codec stays started.
        inputLock.lock();
        outputLock.lock();
        if (mediaCodec != null) {
            try {
                mediaCodec.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        outputLock.unlock();
        inputLock.unlock();
    }

    public void stop() {
        inputLock.lock();
        outputLock.lock();
        try {
            do {
                // bStoped makes the teardown run once. Nothing resets it, so this object cannot
                // decode again afterwards.
                if (bStoped) break;
                if (mediaCodec != null) {
                    try {
                        // The inner finally releases the codec even when stop() throws, and the
                        // outer catch keeps either failure from escaping; mediaCodec is nulled in
                        // both cases.
                        try {
                            mediaCodec.stop();
                        } finally {
                            mediaCodec.release();
                        }
                    } catch (Exception e) {
                        XmSystem.getLoggerHolder().getLogger().log("----mediaCodec.stop exception-----");
                        e.printStackTrace();
                    }
                    mediaCodec = null;
                }
                bStoped = true;
            } while (false);
        } finally {
            outputLock.unlock();
            inputLock.unlock();
        }
    }

    public MediaCodec get() {
        return mediaCodec;
    }

    @Override
    public void onSurfaceRelease() {
    }

    /**
     * Returns 0 once the data is queued. Returns -1 after stop(), -2 when the codec cannot start,
     * -3 with no codec or a discarded or invalid surface, -4 on any exception, and -5 when no
     * input buffer frees up within timeoutUs (150 ms).
     */
    public int inputMediaBuffer(byte data[], int offset, int len, int flags, int timeoutus) {
        inputLock.lock();
        try {
            if (bStoped) {
                return -1;
            }
            if (!bInit) {
                if (!start()){
                    return -2;
                }

            }

            if (mediaCodec == null || mSurface.isDiscard() || !mSurface.getmSurface().isValid()) {
                return -3;
            }
            ByteBuffer[] inputBuffers = null;
            int inputBufferIndex = -1;
            try {
                inputBuffers = mediaCodec.getInputBuffers();
                inputBufferIndex = mediaCodec.dequeueInputBuffer(timeoutUs);
            } catch (Exception e) {
                e.printStackTrace();
                return -4;
            }

            if (inputBufferIndex < 0) {
                return -5;
            }
            // The len bytes from data starting at offset are copied in and queued as len bytes at
            // offset 0 with presentation time 0. Data larger than the buffer throws, and the outer
            // catch turns that into -4.
            inputBuffers[inputBufferIndex].put(data, offset, len);
            try {
                mediaCodec.queueInputBuffer(inputBufferIndex, 0, len, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
                return -4;
            }

            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -4;
        } finally {
            inputLock.unlock();
        }
    }

    /**
     * Reads the private mNativeContext field of MediaCodec through reflection, returning -1 when
     * the field cannot be found or read.
     */
    private long getMediacodecContex(MediaCodec mediaCodec) {
        long jlong = -1;
        try {
            Field f = MediaCodec.class.getDeclaredField("mNativeContext");
            f.setAccessible(true);
            jlong = f.getLong(mediaCodec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jlong;
    }

    /**
     * Becomes true on the first INFO_OUTPUT_FORMAT_CHANGED and stays true, since nothing here
     * clears it.
     */
    public boolean getIsFormatChanged(){
        return isFormatChanged;
    }

    /**
     * Returns 0 after one frame is rendered to the surface. Returns -1 after stop(), -2 with no
     * codec or a bad surface, -3 when start fails, -5 when no frame is ready within timeoutUs, -6
     * for any other status, and -4 on an exception.
     */
    public int outputMediaBuffer() {
        outputLock.lock();
        try {
            do {
                if (bStoped) {
                    return -1;
                }
                // With no codec yet this returns -2 before reaching start(), so inputMediaBuffer
                // creates the codec; a drain that finds its start() under way waits for it there.
                if (mediaCodec == null || mSurface.isDiscard() || !mSurface.getmSurface().isValid()) {
                    return -2;
                }
                if (!bInit) {
                    if (!start())
                        return -3;
                }

                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int outIndex = 0;
                try {
                    outIndex = mediaCodec.dequeueOutputBuffer(info, timeoutUs);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                if (outIndex >= 0) {
                    // Each rendered frame posts decode-success events and sets the static success
                    // flag. bDebug limits the system debug message to the first frame.
                    c.c(a_2.Realplay, new b_2("decodesuc", ""));
                    c.c(a_2.Playback, new b_2("decodesuc", ""));
                    XmStaticStateCheck.setDecodeSuc();
                    if(bDebug) {
                        bDebug = false;
                        ((XmSysEventDistributor) XmSystem.getInstance().xmGetSysEventDistributor()).printDebugMsg("DecodeSuccess ", 33);
                    }
                    outBuffDeal(outIndex, outputBuffers, info);
                    try {
                        // 参数true是用来告诉codec 要把buffer 输出到 surface上去
                        mediaCodec.releaseOutputBuffer(outIndex, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }

                    return 0;
                } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = mediaCodec.getOutputBuffers();
                    return outputMediaBuffer();
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    isFormatChanged = true;
                    return outputMediaBuffer();
                }
                if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    return -5;
                }
                return -6;
            } while (false);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            outputLock.unlock();
        }
        // Reached only after a break on an exception from dequeueOutputBuffer or
        // releaseOutputBuffer, or after the outer catch.
        return -4;
    }


    public XmSurface getmSurface() {
        return mSurface;
    }

    public int getmWid() {
        return mWid;
    }

    public int getmHei() {
        return mHei;
    }

    private void outBuffDeal(int outIndex, ByteBuffer[] outputBuffers, MediaCodec.BufferInfo info) {
        if ((outIndex < 0) || (outputBuffers == null) || (outIndex >= outputBuffers.length) || (info == null) || isWrited)
            return;
    }
}
