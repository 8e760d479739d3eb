/*
 * Runs account operations: password reset by old password or by verify code, requesting and
 * checking a verify code, checking that an account exists, and registration. Each operation runs
 * one native call on a background task from NetAsyncTask.executeParall and reports back through
 * its listener. Each kind of operation has its own task field, and a new call is refused while
 * that kind's previous task is unfinished. Verify-code requests are limited per username: an entry
 * in mVerifyTimerLimits starts at 90 and is counted down by one shared timer, which notifies the
 * time-limit listener, drops entries that reach zero and stops once the map is empty.
 */
package com.nordaren.core.sys;

import android.support.annotation.NonNull;

import com.nordaren.core.global.XmConfig;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.myutils.AppTypeUtil;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.OnCheckVerifyCodeListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmVerifyCodeTimeLimitListener;
import com.nordaren.utils.ThreadUtil;
import com.nordaren.utils.async.NetAsyncTask;
import com.nordaren.utils.timer.XmTimer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class XmAccountManager extends XmBaseManager implements IXmAccountManager {
    /**
     * Each task field is non-null and not done while its operation is in flight; the runnable
     * clears it to null as its last step.
     */
    NetAsyncTask.NetFutureTask mResetTask = null;
    NetAsyncTask.NetFutureTask mResetTaskEx = null;
    /**
     * Keyed by the username as passed in, not the platform username, and guarded by synchronizing
     * on the map itself.
     */
    HashMap<String, XmVerifyTimerInfo> mVerifyTimerLimits = new HashMap<>();
    /**
     * Created lazily by the first xmGetVerifycode call and then reused for every account.
     */
    XmVerifyTimer mVerifyTimer = null;
    NetAsyncTask.NetFutureTask mGetVerifyTask = null;

    NetAsyncTask.NetFutureTask mCheckVerifyTask = null;
    NetAsyncTask.NetFutureTask mCheckAccountExistTask = null;
    NetAsyncTask.NetFutureTask mRegTask = null;

    /**
     * Seconds an account must wait between verify code requests; the limit error message also
     * quotes it.
     */
    private static final int VerifyCodeWaitTime = 90;
    class XmVerifyTimer extends XmTimer {
        private XmVerifyTimer() {
            super(false);
        }

        /**
         * On each tick, only entries whose countdown has started are decremented, so an entry
         * whose request is still in flight stays at 90. An entry is removed through the iterator,
         * which is the only removal allowed during iteration, yet the listener still gets its last
         * value. For example, an entry at 1 drops to 0, is removed, and the listener receives
         * (username, 0).
         */
        @Override
        public void doInTask() {
            synchronized (mVerifyTimerLimits){
                Iterator it = mVerifyTimerLimits.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    String username = (String) entry.getKey();
                    XmVerifyTimerInfo info = mVerifyTimerLimits.get(username);
                    if (info.beginCounter){
                        --info.time;
                        if (info.time <= 0){
                            it.remove();
                        }
                        if (verifyCodeTimerLis != null){
                            verifyCodeTimerLis.onTimeChange(username, info.time);
                        }
                    }
                }
            }

            // Once no account is waiting, the timer stops, and a later successful xmGetVerifycode
            // starts it again.
            boolean isEmpty = mVerifyTimerLimits.size() == 0;
            if (isEmpty){
                stopIfStarted();
            }
        }
    }

    /**
     * Holds the remaining count and whether counting has begun. It is created with beginCounter
     * false, so the wait starts only after the server accepts the request.
     */
    class XmVerifyTimerInfo{
        public Integer time;
        public boolean beginCounter;
        XmVerifyTimerInfo(int time, boolean beginCounter){
            this.time = time;
            this.beginCounter = beginCounter;
        }

        synchronized void setBegin(boolean beginCounter){
            this.beginCounter = beginCounter;
        }
    }

    /**
     * Stays null until set, and ticks are then not reported.
     */
    private OnXmVerifyCodeTimeLimitListener verifyCodeTimerLis;

    XmAccountManager() {

    }

    /**
     * Returns false and calls onErr at once if an earlier old-password reset is unfinished.
     * Otherwise it returns true, and the result arrives later on the task thread, with failures
     * described by mSys.xmGetErrInfo().
     */
    @Override
    public boolean xmResetPswByOldPsw(final @NonNull String username, final @NonNull String psw, final @NonNull String oldPsw, final @NonNull OnXmSimpleListener listener) {
        if (mResetTask != null && !mResetTask.isDone()){
            listener.onErr(new XmErrInfo(115L, 500001L, "task already running"));
            return false;
        }

        mResetTask = NetAsyncTask.executeParall(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.setThreadCurName("xmResetPswByOldPsw thread");
                boolean ret = mApi.native_xmResetPswByPsw(AppTypeUtil.toPlatformUsername(username), psw, oldPsw);
                if (!ret) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    mLogger.log("xmResetPswByOldPsw typeid: " + XmConfig.AppTypeId + " username: " + AppTypeUtil.toPlatformUsername(username));
                    listener.onSuc();
                }

                // Clearing the field lets the next call pass the busy check even before isDone
                // turns true.
                mResetTask = null;
            }
        });

        return true;
    }

    /**
     * Uses its own task field, so this reset can run alongside an old-password reset; error code
     * 116 tells the two busy errors apart.
     */
    @Override
    public boolean xmResetPswByVerifycode(final @NonNull String username, final @NonNull String psw, final @NonNull String verifyCode, final @NonNull OnXmSimpleListener listener) {
        if (mResetTaskEx != null && !mResetTaskEx.isDone()){
            listener.onErr(new XmErrInfo(116L, 500001L, "task already running"));
            return false;
        }

        mResetTaskEx = NetAsyncTask.executeParall(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.setThreadCurName("xmResetPswByVerifycode thread");
                boolean ret = mApi.native_xmResetPswByVerifyCode(AppTypeUtil.toPlatformUsername(username), psw, verifyCode);
                if (!ret) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    mLogger.log("xmResetPswByVerifycode typeid: " + XmConfig.AppTypeId + " username: " + AppTypeUtil.toPlatformUsername(username));
                    listener.onSuc();
                }

                mResetTaskEx = null;
            }
        });

        return true;
    }

    @Override
    public void setOnVerifyCodeTimeLimitListener(@NonNull OnXmVerifyCodeTimeLimitListener listener) {
        verifyCodeTimerLis = listener;
    }

    /**
     * The busy check comes first, then the per-account limit. The entry is stored before the task
     * starts, so a repeat request for the same account is refused even while the first request is
     * in flight.
     */
    @Override
    public boolean xmGetVerifycode(final @NonNull String username, final @NonNull OnXmSimpleListener listener) {
        if (mGetVerifyTask != null && !mGetVerifyTask.isDone()){
            listener.onErr(new XmErrInfo(117L, 500001L, "task already running"));
            return false;
        }

        XmVerifyTimerInfo info;
        synchronized (mVerifyTimerLimits){
            info = mVerifyTimerLimits.get(username);
        }
        // An entry with time above zero means the account is still waiting or its request is
        // pending. For example, 30 ticks after a successful request the time is 60, so the call
        // fails with 500006.
        if (info != null && info.time > 0){
            listener.onErr(new XmErrInfo(117L, 500006L, "get verifycode limit in " + VerifyCodeWaitTime + " sec every account"));
            return false;
        }

        if (mVerifyTimer == null){
            mVerifyTimer = new XmVerifyTimer();
        }

        synchronized (mVerifyTimerLimits){
            // put replaces any old entry; the countdown stays off until success calls setBegin.
            mVerifyTimerLimits.put(username, new XmVerifyTimerInfo(VerifyCodeWaitTime, false));
        }

        mGetVerifyTask = NetAsyncTask.executeParall(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.setThreadCurName("xmGetVerifycode thread");
                String platUsername = AppTypeUtil.toPlatformUsername(username);
                boolean ret = mApi.native_xmGetVerifyCode(platUsername, AppTypeUtil.gennerateNativeLang(XmConfig.AppContext), XmConfig.AppTypeId);
                if (!ret) {
                    // On failure the account's entry is dropped so it can ask for a code again at
                    // once. The shared timer keeps counting down the other accounts.
                    synchronized (mVerifyTimerLimits){
                        mVerifyTimerLimits.remove(username);
                    }

                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    listener.onSuc();
                    XmVerifyTimerInfo info;
                    synchronized (mVerifyTimerLimits){
                        info = mVerifyTimerLimits.get(username);
                    }
                    // The entry still exists here, because unstarted entries are never decremented
                    // or removed by the timer.
                    info.setBegin(true);
                    //开始计数
                    mVerifyTimer.doInTask();
                    mVerifyTimer.start(1000L, true);
                }

                // Unlike the reset methods, this logs on both success and failure.
                mLogger.log("xmGetVerifycode typeid: " + XmConfig.AppTypeId + " username: " + AppTypeUtil.toPlatformUsername(username));

                mGetVerifyTask = null;
            }
        });
        return true;
    }

    /**
     * A null result from the native call means it failed and leads to onErr. Otherwise 0 means
     * success, 1 means the code does not exist and 2 means it is wrong; any other value triggers
     * no callback.
     */
    @Override
    public boolean xmCheckVerifyCode(final @NonNull String username, final @NonNull String verifyCode, final @NonNull OnCheckVerifyCodeListener listener) {
        if (mCheckVerifyTask != null && !mCheckVerifyTask.isDone()){
            listener.onErr(new XmErrInfo(118L, 500001L, "task already running"));
            return false;
        }

        mCheckVerifyTask = NetAsyncTask.executeParall(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.setThreadCurName("xmCheckVerifyCode thread");
                Integer ret = mApi.native_xmCheckVerifyCode(AppTypeUtil.toPlatformUsername(username), verifyCode);
                if (ret == null) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    if (ret == 0){
                        listener.onSuc();
                    }else if (ret == 1){
                        listener.onCodeNotExist();
                    }else if (ret == 2){
                        listener.onCodeNotCorrect();
                    }
                }
                mLogger.log("xmCheckVerifyCode typeid: " + XmConfig.AppTypeId + " username: " + AppTypeUtil.toPlatformUsername(username));
                mCheckVerifyTask = null;
            }
        });
        return true;
    }

    /**
     * A null Boolean from the native call means it failed; otherwise its value is passed straight
     * to onSuc.
     */
    @Override
    public boolean xmCheckAccountExist(final @NonNull String username, final @NonNull OnXmListener<Boolean> listener) {
        if (mCheckAccountExistTask != null && !mCheckAccountExistTask.isDone()){
            listener.onErr(new XmErrInfo(119L, 500001L, "task already running"));
            return false;
        }

        mCheckAccountExistTask = NetAsyncTask.executeParall(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.setThreadCurName("xmCheckAccountExist thread");
                Boolean ret = mApi.native_xmCheckAccountExist(AppTypeUtil.toPlatformUsername(username));
                if (ret == null) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    if (ret){
                        listener.onSuc(true);
                    }else {
                        listener.onSuc(false);
                    }
                }
                mLogger.log("xmCheckAccountExist typeid: " + XmConfig.AppTypeId + " username: " + AppTypeUtil.toPlatformUsername(username));
                mCheckAccountExistTask = null;
            }
        });

        return true;
    }

    /**
     * Follows the same busy-check and background-task pattern, using error code 120.
     */
    @Override
    public boolean xmRegisterAccount(final @NonNull String username, final @NonNull String psw, final @NonNull String verifyCode, final @NonNull OnXmSimpleListener listener) {
        if (mRegTask != null && !mRegTask.isDone()){
            listener.onErr(new XmErrInfo(120L, 500001L, "task already running"));
            return false;
        }

        mRegTask = NetAsyncTask.executeParall(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.setThreadCurName("xmRegisterAccount thread");
                boolean ret = mApi.native_xmRegisterAccount(AppTypeUtil.toPlatformUsername(username), psw, verifyCode, 1);
                if (!ret) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    mLogger.log("xmRegisterAccount typeid: " + XmConfig.AppTypeId + " username: " + AppTypeUtil.toPlatformUsername(username));
                    listener.onSuc();
                }

                mRegTask = null;
            }
        });

        return true;
    }
}
