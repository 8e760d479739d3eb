package com.nordaren.utils.timer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs doInTask on its own timer thread, once after a delay or repeatedly with the delay as period.
 */
public abstract class XmTimer {
    private final boolean mDaemon;
    private Timer mTimer;
    private volatile boolean mRunning;

    /**
     * @param daemon whether the timer thread is a daemon thread
     */
    public XmTimer(boolean daemon) {
        mDaemon = daemon;
    }

    public abstract void doInTask();

    public boolean getRunning() {
        return mRunning;
    }

    public synchronized void start(long delay) {
        start(delay, false);
    }

    /**
     * Restarts the timer: a timer already started is stopped first.
     */
    public synchronized void start(long delay, final boolean repeated) {
        stopIfStarted();
        final Timer timer = new Timer(mDaemon);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (!repeated) {
                    timer.cancel();
                    synchronized (XmTimer.this) {
                        if (mTimer == timer) {
                            mTimer = null;
                            mRunning = false;
                        }
                    }
                }
                doInTask();
            }
        };
        mTimer = timer;
        mRunning = true;
        if (repeated) {
            timer.schedule(task, delay, delay);
        } else {
            timer.schedule(task, delay);
        }
    }

    public synchronized void stopIfStarted() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mRunning = false;
    }
}
