/*
 * Runs two-way talk with one camera. xmBeginTalk and xmEndTalk check the talk permission, then
 * hand the device calls to background tasks and report results through listeners. A TalkState
 * guarded by mStateLock moves from NoOpen to Opening, then to Opened or back to NoOpen, and from
 * Opened through Closing back to NoOpen. While Opened, TalkRunnable records audio, sends it to the
 * device and reports amplitude. The end task waits on mOpeningCondition while a begin task is
 * still Opening, and it uses mCloseSem to wait briefly for the send loop to leave.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.sysInterface.IXmTalkManager;
import com.nordaren.core.sysInterface.OnXmBeginTalkListener;
import com.nordaren.core.sysInterface.OnXmEndTalkListener;
import com.nordaren.core.sysInterface.OnXmTalkVolumListener;
import com.nordaren.core.voice.XmVoiceRecord;
import com.nordaren.utils.ThreadUtil;
import com.nordaren.utils.async.NetAsyncTask;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class XmTalkManager extends XmBaseDevManager implements IXmTalkManager {

    /**
     * Replaced on every xmBeginTalk call, even one answered with onAlreadyTalking; the send loop
     * reads it on each pass and allows it to be null.
     */
    private OnXmTalkVolumListener mVolumLis;
    private TalkState mCurState = TalkState.NoOpen;
    private Object mStateLock = new Object();

    public TalkState getCurState() {
        synchronized (mStateLock) {
            return mCurState;
        }
    }

    /**
     * Releases mStateLock before taking mOpenLock, so this method never holds both locks at once.
     */
    final void setCurState(TalkState curState) {
        synchronized (mStateLock) {
            mCurState = curState;
        }
        // Wakes an end task that waits while Opening, whatever the begin task ends in.
        mOpenLock.lock();
        mOpeningCondition.signalAll();
        mOpenLock.unlock();
    }

    Lock mOpenLock = new ReentrantLock(false);
    Condition mOpeningCondition = mOpenLock.newCondition();
    /**
     * One permit, held by TalkRunnable for the whole send loop, so the end task can get it only
     * while no loop holds it.
     */
    Semaphore mCloseSem = new Semaphore(1);
    TalkRunnable mTalkRunnable = new TalkRunnable();
    /**
     * Set before the end task is dispatched and cleared as its last step, so a second end request
     * in between gets onTalkClosing.
     */
    boolean isEndTaskExecing = false;

    XmVoiceRecord mVoiceRecord = new XmVoiceRecord();

    XmTalkManager(int cameraId) {
        super(cameraId);
    }

    /**
     * Returns false only when the permission check fails; otherwise it returns true at once, and
     * the open outcome reaches the listener later from a background thread.
     */
    @Override
    public boolean xmBeginTalk(final OnXmBeginTalkListener listener, final OnXmTalkVolumListener volumListener) {
        //检查权限
        if (!mSys.xmCheckPermisson(XmPermissonAction.Ctrl_Talk, mCameraId)) {
            if (listener != null)
                listener.onOpenTalkErr(new XmErrInfo(123L, 40002L, ""));
            return false;
        }
        this.mVolumLis = volumListener;

        // Any state but NoOpen counts as already talking, Closing included, so a new talk can
        // start only after the end task has set NoOpen.
        if (this.getCurState() == TalkState.Closing || this.getCurState() == TalkState.Opening || this.getCurState() == TalkState.Opened) {
            if (listener != null)
                listener.onAlreadyTalking();
        } else {
            // Set before the task is dispatched, so an immediate second call sees Opening and gets
            // onAlreadyTalking.
            this.setCurState(TalkState.Opening);

            NetAsyncTask.executeParall(new Runnable() {
                @Override
                public void run() {
                    ThreadUtil.setThreadCurName("xmBeginTalk thread");
                    if (!mApi.native_xmCtrlTalk(mCameraId, true)) {
                        if (listener != null)
                            listener.onOpenTalkErr(mSys.xmGetErrInfo());

                        setCurState(TalkState.NoOpen);
                    } else {

                        {
                            mVoiceRecord.RecordInit();
                            int record_error = mVoiceRecord.RecordStart();

                            // A RecordStart result of -2 is handled as missing record permission:
                            // the device talk that was just opened is closed again and the state
                            // returns to NoOpen.
                            if (record_error == -2) {
                                mApi.native_xmCtrlTalk(mCameraId, false);
                                if (listener != null)
                                    listener.onNoRecordPermission();
                                setCurState(TalkState.NoOpen);
                            } else {
                                setCurState(TalkState.Opened);

                                mOpenLock.lock();
                                try {
                                    mOpeningCondition.signalAll();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                mOpenLock.unlock();

                                // run is synchronized, so a loop still winding down from the last
                                // talk finishes before this one starts.
                                NetAsyncTask.executeParall(mTalkRunnable);

                                // onSuc fires after the send loop is dispatched, when the state is
                                // already Opened.
                                if (listener != null)
                                    listener.onSuc();
                            }
                        }
                    }
                }
            });
        }

        return true;
    }

    /**
     * Same return rule as xmBeginTalk; the close itself runs on a background task.
     */
    @Override
    public boolean xmEndTalk(final OnXmEndTalkListener listener) {
        //检查权限
        if (!mSys.xmCheckPermisson(XmPermissonAction.Ctrl_Talk, mCameraId)) {
            if (listener != null)
                listener.onCloseTalkErr(new XmErrInfo(123L, 40002L, ""));
            return false;
        }

        if (this.getCurState() == TalkState.Closing) {
            if (listener != null)
                listener.onTalkClosing();
        } else if (this.getCurState() == TalkState.NoOpen) {
            if (listener != null)
                listener.onAlreadyClosed();
        } else if (isEndTaskExecing) {
            if (listener != null)
                listener.onTalkClosing();
        } else {
            isEndTaskExecing = true;
            NetAsyncTask.executeParall(new Runnable() {
                @Override
                public void run() {
                    ThreadUtil.setThreadCurName("xmEndTalk thread");

                    // Waits under mOpenLock until the begin task leaves Opening; setCurState
                    // signals on every change, so the wait ends whether the begin task reaches
                    // Opened or NoOpen.
                    if (getCurState() == TalkState.Opening) {
                        mOpenLock.lock();

                        try {
                            while (getCurState() == TalkState.Opening) {
                                mOpeningCondition.await();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mOpenLock.unlock();
                    }
                    // Only an Opened talk is closed; if the begin task fell back to NoOpen, the
                    // listener gets onAlreadyClosed instead.
                    if (getCurState() == TalkState.Opened) {
                        // Closing makes the send loop's condition false, so the loop stops after
                        // its current pass.
                        setCurState(TalkState.Closing);

                        mVoiceRecord.RecordStop();
                        mVoiceRecord.RecordUninit();

                        boolean ret = mApi.native_xmCtrlTalk(mCameraId, false);

                        boolean isGet = false;
                        try {
                            // Waits up to 100 ms for the send loop to release mCloseSem, then
                            // hands the permit straight back, because it only marks that the loop
                            // has finished; on timeout the close goes on anyway.
                            isGet = mCloseSem.tryAcquire(100, TimeUnit.MILLISECONDS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (isGet) {
                            mCloseSem.release();
                        }

                        // onSuc, or onCloseTalkErr if the device close failed.
                        if (ret) {
                            if (listener != null)
                                listener.onSuc();
                        } else {
                            if (listener != null) {
                                mLogger.log("@End talk,onCloseTalkErr err");
                                listener.onCloseTalkErr(mSys.xmGetErrInfo());
                            }
                        }

                        // NoOpen is set only after the listener has been told, so a begin call
                        // made inside onSuc still sees Closing.
                        setCurState(TalkState.NoOpen);
                    } else {
                        mLogger.log("@End talk,Condition err");
                        if (listener != null)
                            listener.onAlreadyClosed();
                    }
                    isEndTaskExecing = false;
                }
            });
        }

        return true;
    }

    /**
     * A single shared instance is reused for every talk session; run is synchronized on it, so at
     * most one send loop runs at a time.
     */
    class TalkRunnable implements Runnable
    {

        boolean isRuning = false;

        private TalkRunnable() {}

        @Override
        public synchronized void run() {
            ThreadUtil.setThreadCurName("TalkRunnable thread");
            isRuning = true;
            try {
                mCloseSem.acquire();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When RecordInputData returns null, the send is skipped but the 25 ms sleep still
            // runs, so the loop makes at most about 40 passes a second.
            while (getCurState() == TalkState.Opened) {
                byte[] talkData = mVoiceRecord.RecordInputData();
                if (null != talkData) {
                    mApi.native_xmSendTalkData(mCameraId, talkData, talkData.length);
                    if (mVolumLis != null)
                        mVolumLis.onVolumeChange(mVoiceRecord.GetAmplitude());
                }

                try {
                    Thread.sleep(25);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                mCloseSem.release();
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            isRuning = false;
        }
    }


}
