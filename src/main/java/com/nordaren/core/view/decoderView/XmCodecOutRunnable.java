/*
 * Runs a drain loop on its own thread that keeps pulling decoded frames out of an XmCodec and
 * reports successes and output errors to a HardDecodeErrChecker. With no codec set, it waits on a
 * condition until setCodec supplies one or exit() ends the loop.
 */
package com.nordaren.core.view.decoderView;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class XmCodecOutRunnable implements Runnable {

    private XmCodec mediaCodec;

    private ReentrantLock lock = new ReentrantLock();
    private Condition mCodeWaitCondition = lock.newCondition();

    private volatile boolean bexit = false;
    private HardDecodeErrChecker mChecker = null;

    public XmCodecOutRunnable(HardDecodeErrChecker checker) {
        mChecker = checker;
    }

    /**
     * Only a non-null codec wakes the loop; after a null, the loop goes back to waiting on its
     * next pass.
     */
    public void setCodec(XmCodec codec) {
        mediaCodec = codec;
        if (mediaCodec != null) {
            lock.lock();
            try {
                mCodeWaitCondition.signalAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
            lock.unlock();
        }
    }

    public void exit() {
        lock.lock();
        bexit = true;
        try {
            mCodeWaitCondition.signalAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        lock.unlock();
    }

    @Override
    public void run() {
        while (!bexit) {
            if (mediaCodec != null) {
                try
                {
                    int iRet = mediaCodec.outputMediaBuffer();
                    if(iRet < 0) {
                        // Until a format change has been seen, a failed drain is retried once at
                        // once. The retry's result is not checked, so one pass renders at most one
                        // frame.
                        if(!mediaCodec.getIsFormatChanged()) {
                            mediaCodec.outputMediaBuffer();
                        }
                    }else{
                        mChecker.DecodeSuc();
                    }
                    // Only -4 is reported as an output error; other negative results, such as -5
                    // for no frame ready, pass silently.
                    if (-4 == iRet)
                    {
                        //解码出错
                        mChecker.outputCoderErr();
                    }
                }catch (Exception e)
                {

                }

                try {
                    Thread.sleep(20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                lock.lock();
                // bexit and the codec are rechecked under the lock, so an exit() or setCodec() that
                // signalled before this wait is not missed.
                if (!bexit && mediaCodec == null)
                {
                    try {
                        mCodeWaitCondition.await();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                lock.unlock();
            }
        }
    }
}
