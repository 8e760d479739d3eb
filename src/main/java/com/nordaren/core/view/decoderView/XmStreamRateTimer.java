/*
 * Runs a repeating timer that adds up video and audio byte counts. On each tick it reports them to
 * the listener in KiB, using integer division by 1024, and then zeroes them. For example, 5000
 * video bytes are reported as 4. Every start variant zeroes both counters before scheduling.
 */
package com.nordaren.core.view.decoderView;

import com.nordaren.core.sysInterface.OnStreamRateListener;
import com.nordaren.utils.timer.XmTimer;

public class XmStreamRateTimer extends XmTimer {
    private volatile long mAudioStreamByte;
    private OnStreamRateListener mOnStreamRateListener;
    private volatile long mVedioStreamByte;

    public XmStreamRateTimer() {
        super(true);
    }

    public void addVedioStream(long byteNum) {
        this.mVedioStreamByte += byteNum;
    }

    public void addAudioStream(long byteNum) {
        this.mAudioStreamByte += byteNum;
    }

    public void setOnStreamRateListener(OnStreamRateListener listener) {
        this.mOnStreamRateListener = listener;
    }

    /**
     * Starts a repeating schedule with period 1000 after the counters are zeroed.
     */
    public void start() {
        this.mVedioStreamByte = 0;
        this.mAudioStreamByte = 0;
        start(1000, true);
    }

    @Override
    @Deprecated
    public synchronized void start(long delay) {
        this.mVedioStreamByte = 0;
        this.mAudioStreamByte = 0;
        super.start(delay);
    }

    @Override
    @Deprecated
    public synchronized void start(long delay, boolean repeated) {
        this.mVedioStreamByte = 0;
        this.mAudioStreamByte = 0;
        super.start(delay, repeated);
    }

    @Override
    public void doInTask() {
        if (this.mOnStreamRateListener != null) {
            this.mOnStreamRateListener.onStreamRate(this.mVedioStreamByte / 1024, this.mAudioStreamByte / 1024);
            this.mVedioStreamByte = 0;
            this.mAudioStreamByte = 0;
        }
    }
}
