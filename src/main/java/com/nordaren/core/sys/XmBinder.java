/*
 * Runs the device-adding steps for an Android app: binding a device to the account, asking for its
 * bind state or camera id, LAN binding, and sending network settings to a device. Each request
 * checks the account permission, starts a NetAsyncTask runnable that calls into native code, and
 * reports back through the listener from that background thread. One task handle or runnable per
 * kind of work is kept, and a new start is refused while the previous one has not finished.
 * Settings go out either through a native broadcast retried in a loop, or as three encoded sound
 * packets played over and over by a VoicePlayer. A separate polling loop keeps asking the native
 * side for a device uuid until it is told to exit, and start, pause and exit calls steer every
 * loop through volatile flags.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.text.TextUtils;

import com.nordaren.core.global.XmConfig;
import com.nordaren.core.httpServer.XmNetConfigManager;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanBindInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.OnXmDetailListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.NetUtil;
import com.nordaren.utils.ThreadUtil;
import com.nordaren.utils.async.NetAsyncTask;
import com.nordaren.utils.log.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import voice.StringEncoder;
import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

public class XmBinder extends XmBaseManager implements IXmBinder {

    boolean bfirst = false;
    private Context mContext;

    /**
     * Task handles let each start method tell whether a previous run of the same kind is still
     * going: a handle that is null or whose future reports isDone counts as free.
     */
    NetAsyncTask.NetFutureTask mBindTask = null;
    NetAsyncTask.NetFutureTask mGetBindstateTask = null;
    NetAsyncTask.NetFutureTask mGetCameraIdTask = null;
    private NetAsyncTask.NetFutureTask mLanBindTask = null;
    private NetUtil mNetUtil;
    NetAsyncTask.NetFutureTask mCycleBroadcastTask = null;
    /**
     * Read by the cycle broadcast retry loop after each sleep; cleared on every start and set by
     * xmExitCycleBroadcast.
     */
    volatile boolean isExit = false;

    /**
     * NetUtil is built once from the context and supplies the gateway string, its numeric form and
     * the Wi-Fi BSSID used by the search keys and voice packets.
     */
    XmBinder(Context context) {
        this.mContext = context;
        mNetUtil = new NetUtil(mContext);
    }

    /**
     * Does no work: it hands the listener an XmErrInfo built with no arguments and returns false.
     */
    @Override
    public boolean xmBindDeviceByKey(String key, String subKey, OnXmListener<XmDevice> listener) {
        listener.onErr(new XmErrInfo());
        return false;
    }

    /**
     * Returns true only when a new bind task was submitted; while an earlier bind is still running
     * it returns false and the listener is never called. A failed permission check is reported on
     * the caller's thread with code 40002.
     */
    @Override
    public boolean xmBindDevice(final String uuid, final String name, final OnXmDetailListener<XmDevice, String> listener) {
        boolean retbool = false;

        if (!mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            listener.onErr(uuid, new XmErrInfo(147L, 40002L, ""));
            return retbool;
        }

        if (mBindTask == null || mBindTask.isDone()) {
            mBindTask = NetAsyncTask.executeParall(new Runnable() {
                @Override
                public void run() {
                    ThreadUtil.setThreadCurName("xmBindDevice thread");


                    // The pre-check runs only for these two app type prefixes; a null result from
                    // checkBind is treated as inconclusive and the bind goes ahead, so only an
                    // explicit false aborts.
                    if (XmConfig.AppTypePrefix.equals("JMAV") || XmConfig.AppTypePrefix.equals("_360eyes")) {

                        Boolean isBind = XmNetConfigManager.getInstance().checkBind(uuid, XmConfig.AppTypePrefix);
                        if (isBind != null)
                            if (!isBind) {
                                listener.onErr(uuid, new XmErrInfo(147L, 500010L, "Binding check error!!!"));
                                mLogger.log("Binding check error!!! uuid:{} prefix:{}",uuid,XmConfig.AppTypePrefix);
                                return;
                            }

                    }

                    // The native call returns null on failure, and the error details are then read
                    // from mSys.xmGetErrInfo().
                    XmDevice dev = mApi.native_xmBindDevice(uuid, name);
                    if (dev == null) {
                        mLogger.log("native_xmBindDevice err errcode:{}", mSys.xmGetErrInfo().errCode);
                        listener.onErr(uuid, mSys.xmGetErrInfo());
                    } else {
                        // The device type id is looked up from the device's parameter string in
                        // the type map held by XmNetConfigManager.
                        dev.setmDevType(XmNetConfigManager.getDevTypeIdInMap(XmNetConfigManager.getInstance().getDevTypeMap(), dev.getmDevPara()));
                        // The account may have logged out while the bind ran.
                        if (mSys.xmGetCurAccount() != null) dev.setmMgrIp(mSys.xmGetCurAccount().getmMgrIp());
                        mLogger.log("native_xmBindDevice suc mac:{}", dev.getmUuid());
                        listener.onSuc(dev);
                    }
                    // The early return above skips this line, but the finished future then reports
                    // isDone, so the next call can still start.
                    mBindTask = null;
                }
            });
            retbool = true;
        }

        return retbool;
    }


    /**
     * Unlike xmBindDevice, a call made while the previous query is running gets an onErr with code
     * 500001 instead of silence.
     */
    @Override
    public boolean xmGetBindState(final String uuid, final OnXmGetBindStateListener listener) {
        boolean retbool = false;

        if (!mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            listener.onErr(new XmErrInfo(138L, 40002L, ""));
            return retbool;
        }

        if (mGetBindstateTask != null && !mGetBindstateTask.isDone()) {
            listener.onErr(new XmErrInfo(138L, 500001L, "task already running!!"));
            return retbool;
        }

        mGetBindstateTask = NetAsyncTask.executeParall(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.setThreadCurName("xmGetBindState thread");
                Integer state = mApi.native_xmGetDevBindState(uuid);
                mLogger.log("@xmGetBindState　native_xmGetDevBindStatestate：{}-----", state);
                // A null state means the native call failed; 0, 1 and 2 map to unbound, bound by
                // this account and bound by another account, and any other value produces no
                // callback.
                if (state == null) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else if (state == 0) {
                    listener.onUnBind();
                } else if (state == 1) {
                    listener.onBindBySelf();
                } else if (state == 2) {
                    listener.onBindByOther();
                }
                mGetBindstateTask = null;
            }
        });
        retbool = true;
        return retbool;
    }

    /**
     * There is no permission check here, and a call made while a query is running returns false
     * without calling the listener.
     */
    @Override
    public boolean xmGetCameraId(final String uuid, final OnXmListener<Integer> listener) {

        boolean retbool = false;
        if (mGetCameraIdTask != null && !mGetCameraIdTask.isDone()) {
            return retbool;
        }
        mGetCameraIdTask = NetAsyncTask.executeParall(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.setThreadCurName("xmGetCameraId thread");
                Integer cameraId = mApi.native_xmGetCameraId(uuid);
                if (cameraId == null) {
                    mLogger.log("native_xmGetCameraId err errcode:{}", mSys.xmGetErrInfo().errCode);
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    mLogger.log("native_xmGetCameraId suc cameraId:{}", cameraId);
                    listener.onSuc(cameraId);
                }
                mGetCameraIdTask = null;
            }
        });
        retbool = true;
        return retbool;
    }

    /**
     * Reports an XmErrInfo built with no arguments at once and returns false; timeOut is not read.
     */
    @Override
    public boolean xmSearchDevInLan(OnXmListener<List<String>> listener, long timeOut) {
        listener.onErr(new XmErrInfo());
        return false;
    }

    @Override
    public boolean xmStopBindLanIpc() {
        return mApi.native_xmStopBindLanIpc();
    }

    /**
     * The handle is never cleared by the runnable, so a later start depends on isDone alone. The
     * parameters are copied into final locals so the anonymous Runnable can capture them.
     */
    @Override
    public boolean xmStartBindLanIpc(String key, String mac, String ipcIp, final XmSysDataDef.XmBroadcastInfo info, final OnXmListener<XmLanBindInfo> listener) {
        boolean rsbool = false;

        if (mLanBindTask == null || mLanBindTask.isDone()) {
            final String inKey = key;
            final String inMac = mac;
            final String inIpcIp = ipcIp;
            mLanBindTask = NetAsyncTask.executeParall(new Runnable() {
                @Override
                public void run() {
                    ThreadUtil.setThreadCurName("xmStartBindLanIpc thread");
                    XmLanBindInfo ret = mApi.native_xmBindLanIpc(inKey, inMac, inIpcIp,info);
                    if (ret == null)
                        listener.onErr(mSys.xmGetErrInfo());
                    else
                        listener.onSuc(ret);
                }
            });

            rsbool = true;
        }


        return rsbool;
    }

    /**
     * The three GetUuid start methods share the single mSearchFromUuidRunnable, so only one search
     * can run at a time and they differ only in how the key bytes are built.
     */
    @Override
    public boolean xmStartGetUuidBySsid(final XmSysDataDef.XmBroadcastInfo info, final OnXmListener<String> listener) {
        boolean rsbool = false;

        if (!mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            listener.onErr(new XmErrInfo(140L, 40002L, ""));
            return rsbool;
        }
        mLogger.log("@xmStartGetUuidBySsid mIsRunning:{}", mSearchFromUuidRunnable.isRuning());

        if (!mSearchFromUuidRunnable.isRuning()) {
            // reset() marks the runnable as running before submission, so a second start made
            // before run() begins is refused.
            mSearchFromUuidRunnable.reset();
            byte[] name = buildSearchKeyByBroadcastInfo(info);
            mSearchFromUuidRunnable.setInfo(name, listener);
            NetAsyncTask.executeParall(mSearchFromUuidRunnable);
            rsbool = true;
        }

        return rsbool;
    }


    @Override
    public boolean xmStartGetUuidByKEY(final String ssidkey, final String key, final OnXmListener<String> listener) {
        boolean rsbool = false;

        if (!mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            listener.onErr(new XmErrInfo(140L, 40002L, ""));
            return rsbool;
        }
        mLogger.log("@xmStartGetUuidByKEY mIsRunning:{}", mSearchFromUuidRunnable.isRuning());
        if (!mSearchFromUuidRunnable.isRuning()) {
            mSearchFromUuidRunnable.reset();
            byte[] name = buildSearchKeyByKeys(ssidkey, key);
            mSearchFromUuidRunnable.setInfo(name, listener);
            NetAsyncTask.executeParall(mSearchFromUuidRunnable);
            rsbool = true;
        }

        return rsbool;
    }

    @Override
    public boolean xmStartGetUuidByLanKey(final String lanKey, final XmSysDataDef.XmBroadcastInfo info, final OnXmListener<String> listener) {
        boolean rsbool = false;

        if (!mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            listener.onErr(new XmErrInfo(140L, 40002L, ""));
            return rsbool;
        }
        mLogger.log("@xmStartGetUuidByLanKey mIsRunning:{}", mSearchFromUuidRunnable.isRuning());
        if (!mSearchFromUuidRunnable.isRuning()) {
            mSearchFromUuidRunnable.reset();
            byte[] name = buildSearchKeyByLanKey(lanKey, info);
            mSearchFromUuidRunnable.setInfo(name, listener);
            NetAsyncTask.executeParall(mSearchFromUuidRunnable);
            rsbool = true;
        }


        return rsbool;
    }

    /**
     * The pause is forwarded only while the search is marked running; otherwise the call is
     * ignored.
     */
    @Override
    public void xmSetPauseGetUuidBySsid(boolean op) {
        if (mSearchFromUuidRunnable.isRuning()) {
            mSearchFromUuidRunnable.setThreadPause(op);
        }
    }

    /**
     * setExit blocks the calling thread until the polling loop has ended, unless it is called from
     * the loop's own thread.
     */
    @Override
    public void xmExitGetUuidBySsid() {
        if (mSearchFromUuidRunnable.isRuning()) {
            mSearchFromUuidRunnable.setExit();

        }
    }

    @Override
    public boolean xmRegisterIPCStatusListener(XmSysDataDef.XmIPCStatusCallback xmIPCStatusCallback) {

        return mApi.native_xmRegisterIPCStatusCb(xmIPCStatusCallback);
    }

    @Override
    public void xmUnRegisterIPCStatusListener() {
        mApi.native_xmUnregisterIPCStatusCb();
    }

    /**
     * The key is a fixed literal prefix followed by ssidKey and key, encoded with the platform
     * default charset.
     */
    private byte[] buildSearchKeyByKeys(String ssidKey, String key) {
        String searStr = "boyun" + ssidKey + key;
        mLogger.log("@buildSearchKeyByKeys :" + searStr);
        return searStr.getBytes();
    }

    /**
     * The LAN key is followed by the decimal text of info.userid.
     */
    private byte[] buildSearchKeyByLanKey(String key, XmSysDataDef.XmBroadcastInfo info) {
        String searStr = key + info.userid;

        return searStr.getBytes();
    }


    // ssid + gateway + userid, terminated by a zero byte
    private byte[] buildSearchKeyByBroadcastInfo(XmSysDataDef.XmBroadcastInfo info) {
        byte[] ssidByte = info.ssidBytes;

        byte[] gatewayByte = mNetUtil.getGateWay().getBytes();
        byte[] useridByte = ("" + info.userid).getBytes();

        // One extra byte holds the terminating zero; for example, a 4-byte ssid, an 8-byte gateway
        // string and a 2-byte userid give 15 bytes, with the zero at index 14.
        byte[] transBuffer = new byte[ssidByte.length + gatewayByte.length + useridByte.length + 1];

        transBuffer[ssidByte.length + gatewayByte.length + useridByte.length] = 0;

        System.arraycopy(ssidByte, 0, transBuffer, 0, ssidByte.length);
        System.arraycopy(gatewayByte, 0, transBuffer, ssidByte.length, gatewayByte.length);
        System.arraycopy(useridByte, 0, transBuffer, ssidByte.length + gatewayByte.length, useridByte.length);

        return transBuffer;
    }


    /**
     * The check and the submission sit inside synchronized(this) so that two callers cannot both
     * see the handle free. If the permission check fails, it returns false and nothing is
     * reported.
     */
    @Override
    public boolean xmStartCycleBroadcast(final XmSysDataDef.XmBroadcastInfo info) {
        boolean retbool = false;
        synchronized (this) {
            if (mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {

                if (mCycleBroadcastTask == null || mCycleBroadcastTask.isDone()) {
                    isExit = false;
                    mCycleBroadcastTask = NetAsyncTask.executeParall(new Runnable() {
                        @Override
                        public void run() {

                            ThreadUtil.setThreadCurName("xmStartCycleBroadcast thread");
                            // Retries the native start every 100 ms until it returns true or
                            // isExit is set. Because isExit is only read after a sleep, an exit
                            // ends the loop within about one sleep period.
                            while (!mApi.native_xmStartCycleBroadcast(info)) {
                                try {
                                    Thread.sleep(100);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (isExit)
                                    break;
                            }
                            mCycleBroadcastTask = null;
                        }
                    });
                    retbool = true;

                }
            }
        }
        return retbool;
    }

    @Override
    public boolean xmExitCycleBroadcast() {
        // The flag is set before the native stop so that the retry loop does not start the
        // broadcast again.
        isExit = true;
        return mApi.native_xmStopCycleBroadcast();
    }

    @Override
    public boolean xmPauseCycleBroadcast(boolean op) {
        return mApi.native_xmPauseCycleBroadcast(op);
    }

    static {
        // Runs once when the class is initialized; if the library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("voiceRecog");
    }

    /**
     * Plays the settings as sound: a queue of three encoded packets is played in turn, with the
     * player's callbacks and the polling loop in run() passing control back and forth through the
     * volatile flags.
     */
    class XmVoicePlayRunnable implements Runnable {

        private VoicePlayer mVoicePlayer;
        private XmVoicePlayListener mLis;
        /**
         * The queue is rotated, not drained: each packet that starts playing is moved to the tail,
         * so peek() always yields the next packet to send.
         */
        private Queue<String> mPkgQueue = new LinkedList<>();
        private XmSysDataDef.XmBroadcastInfo mInfo;
        private volatile boolean mPause = false;
        private volatile boolean mExit = false;
        /**
         * Set by onPlayEnd when a packet ends during a pause, so the loop in run() resumes playing
         * once the pause is lifted.
         */
        private volatile boolean mWaitContine = false;
        /**
         * Set by onPlayEnd after its 2 s gap when not paused; it tells the loop to play the next
         * packet and is cleared again by onPlayStart.
         */
        private volatile boolean mPlayedOver = false;
        private volatile boolean mIsRunning = false;
        private volatile boolean mIsPlaying = false;
        private IXmBinder.OnXmVoicePlayExitListener mEndLis;

        public void reset() {
            mPause = mExit = mWaitContine = mPlayedOver = mIsRunning = mIsPlaying = false;
        }

        /**
         * Clearing the queue makes run() build the packets again from the new info, and a fresh
         * player and listener are created each time.
         */
        public void setInfo(XmSysDataDef.XmBroadcastInfo info) {
            mInfo = info;
            mPkgQueue.clear();
            voicePlayConfig();
        }

        private void voicePlayConfig() {
            mVoicePlayer = new VoicePlayer();
            mLis = new XmVoicePlayListener();
            mVoicePlayer.setListener(mLis);


            // 19 frequencies from 4000 to 6700 in steps of 150 (4000 + 18 × 150 = 6700).
            int[] freqs = new int[19];
            for (int i = 0; i < freqs.length; ++i) {
                freqs[i] = 4000 + i * 150;
            }
            mVoicePlayer.setFreqs(freqs);
        }


        @Override
        public void run() {
            ThreadUtil.setThreadCurName("XmVoicePlayRunnable thread");
            mIsRunning = true;
            // The queue is empty only after setInfo, so the packets are built once per run.
            if (mPkgQueue.size() == 0) {
                makeConfigStr(mInfo);
                LogUtils.e("StrConf", "-------makeConfigStr----- " + mInfo.ssid + " " + mPkgQueue.size());
            }

            mVoicePlayer.play(mPkgQueue.peek());
            // After an exit, the loop keeps going while a packet is still playing, and only ends
            // once onPlayEnd has cleared mIsPlaying.
            while (!mExit || mIsPlaying) {

                if (mWaitContine && !mPause) {
                    mWaitContine = false;
                    mVoicePlayer.play(mPkgQueue.peek());
                }

                // The loop sleeps 100 ms before replaying; if the player has not yet called
                // onPlayStart by the next 200 ms pass, the flag is still set and play is called
                // again.
                if (mPlayedOver) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mVoicePlayer.play(mPkgQueue.peek());
                }
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mIsRunning = false;

            // The end listener is the one passed to exit(), so it is called only after an exit was
            // requested.
            if (mEndLis != null) {
                mEndLis.onEnd();
            }
        }

        // Builds the three voice packets (ssid, password block, gateway mac), each prefixed by a hex header
        private void makeConfigStr(XmSysDataDef.XmBroadcastInfo info) {
            String gateway = mNetUtil.getGateWay();
            long gw = mNetUtil.ipStrToInt(gateway);

            // The header is hex text: (3<<3)+2 = 26 gives "1a" when lengthOffset is positive,
            // otherwise (2<<3)+3 = 19 gives "13".
            String name = (info.lengthOffset > 0 ? Integer.toHexString((3 << 3) + 2) : Integer.toHexString((2 << 3) + 3)) + info.ssid;
            // The header (4<<3)+2 = 34 gives "22", followed by the gateway, mgrIp and userid, each
            // written as 8 hex characters, with serverAddr, language and psw appended as they are.
            String psw = Integer.toHexString((4 << 3) + 2) + bcdTo16Hexstr(ipTo8421BCD(gw)) + bcdTo16Hexstr(ipTo8421BCD(info.mgrIp)) + info.serverAddr + info.language + bcdTo16Hexstr(ipTo8421BCD(info.userid)) + info.psw;
            // The header (6<<3)+3 = 51 gives "33"; the colons are stripped from the BSSID, so six
            // octets become 12 hex characters.
            String gwmac = Integer.toHexString((6 << 3) + 3) + mNetUtil.getWifiBSSID().replace(":", "");

            // The UTF-8 encoder is installed on DataEncoder before the three encodeString calls so
            // that all of them use it.
            DataEncoder.setStringEncoder(new MyStringEncoder());
            String pkg1 = DataEncoder.encodeString(name);
            String pkg2 = DataEncoder.encodeString(psw);
            String pkg3 = DataEncoder.encodeString(gwmac);

            // The order of the queue (name, psw, gwmac) is the order in which the packets are
            // first played.
            mPkgQueue.offer(pkg1);
            mPkgQueue.offer(pkg2);
            mPkgQueue.offer(pkg3);
        }

        /**
         * Converts with UTF-8 and falls back to the platform default charset only if UTF-8 is
         * reported as unsupported.
         */
        private class MyStringEncoder implements StringEncoder {
            @Override
            public byte[] string2Bytes(String string) {
                byte[] result = null;
                try {
                    result = string.getBytes("UTF-8");
                } catch (UnsupportedEncodingException ex) {

                }

                return result == null ? string.getBytes() : result;
            }

            @Override
            public String bytes2String(byte[] in, int offset, int length) {
                String result = null;
                try {
                    result = new String(in, offset, length, "UTF-8");
                } catch (UnsupportedEncodingException ex) {

                }
                return result == null ? new String(in, offset, length) : result;
            }
        }

        /**
         * Stopping the player should lead to onPlayEnd, which clears mIsPlaying and lets the loop
         * in run() end and call the listener.
         */
        public void exit(OnXmVoicePlayExitListener listener) {
            mEndLis = listener;
            mExit = true;
            mVoicePlayer.stop();
        }

        /**
         * A pause does not cut off the current packet; it takes effect at the next onPlayEnd,
         * which then waits through mWaitContine.
         */
        public void pause(boolean op) {
            mPause = op;
        }

        class XmVoicePlayListener implements VoicePlayerListener {
            @Override
            public void onPlayStart(VoicePlayer self) {
                mIsPlaying = true;
                mPlayedOver = false;
                // Rotation example: the queue [a, b, c] becomes [b, c, a] when a starts, so the
                // next peek() returns b.
                String pkg = mPkgQueue.poll();
                mPkgQueue.offer(pkg);
            }

            @Override
            public void onPlayEnd(VoicePlayer self) {
                mIsPlaying = false;
                // After an exit nothing is flagged, so no further packet is played.
                if (!mExit) {
                    if (mPause) {
                        mWaitContine = true;
                    } else {
                        try {
                            // The 2 s sleep is the gap between packets, and it runs on whichever
                            // thread the player uses for this callback.
                            Thread.sleep(2000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mPlayedOver = true;
                    }
                }
            }
        }
    }


    /**
     * Each byte becomes two lowercase hex characters; the & 0xff stops a negative byte from
     * sign-extending, so (byte) 0xFF gives "ff" and not "ffffffff". For example, {0x0A, 0xFF}
     * gives "0aff".
     */
    private String bcdTo16Hexstr(byte[] bcd) {
        String result = "";
        for (int j = 0; j < bcd.length; j++) {
            String hex = Integer.toHexString(bcd[j] & 0xff);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            result += hex;
        }
        return result;
    }

    /**
     * Splits the low 32 bits into four bytes, most significant first; bits above 32 are dropped.
     * For example, 0x0A0B0C0D gives {0x0A, 0x0B, 0x0C, 0x0D}, which bcdTo16Hexstr turns into
     * "0a0b0c0d".
     */
    private byte[] ipTo8421BCD(long gw) {
        byte[] res = new byte[4];
        res[0] = (byte) ((((gw & 0xFF000000) >> 24) & 0xFF) );
        res[1] = (byte) ((((gw & 0x00FF0000) >> 16) & 0xFF) );
        res[2] = (byte) ((((gw & 0x0000FF00) >> 8) & 0xFF) );
        res[3] = (byte) (((gw & 0x000000FF)) & 0xFF);
        return res;
    }


    /**
     * Polls the native side about once a second for a uuid matching mKey and reports every poll to
     * the listener until an exit is requested.
     */
    private class XmSearchFromUuidRunnable implements Runnable {
        private byte[] mKey;
        private OnXmListener<String> mLis;
        private volatile boolean mPause = false;
        private volatile boolean mExit = false;
        private volatile boolean mIsRunning_ = false;
        /**
         * Recorded so that setExit can avoid waiting when the listener calls it from this
         * runnable's own thread, which would otherwise block forever.
         */
        private volatile Thread mRunThread;

        public final Object WaitExitLock = new Object();

        /**
         * Blocks the caller until run() leaves its loop and calls notifyAll(). wait() releases
         * this monitor so that run() can enter its synchronized block. If the task is not marked
         * running, or the listener calls it on run()'s own thread, it returns at once.
         */
        public synchronized void setExit() {
            mExit = true;

            if (mIsRunning_ && Thread.currentThread() != mRunThread) {
                try {
                    wait();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public synchronized boolean isRuning() {
            return mIsRunning_;
        }

        public synchronized void setThreadPause(boolean op) {
            mPause = op;
        }

        /**
         * The key and listener are replaced only by the start methods, which call this after
         * reset() and before submission.
         */
        public synchronized void setInfo(byte[] key, OnXmListener<String> li) {
            mKey = key;
            mLis = li;
        }


        /**
         * Called right before submission: the task counts as running from then on, so a second
         * start is refused and an exit waits for it.
         */
        public synchronized void reset() {
            mPause = false;
            mExit = false;
            mIsRunning_ = true;
        }

        @Override
        public void run() {
            ThreadUtil.setThreadCurName("XmSearchFromUuidRunnable thread");
            mRunThread = Thread.currentThread();
            while (!mExit) {
                if (!mPause) {
                    // A successful uuid does not end the loop; onSuc is called again on each poll
                    // until setExit or a pause.
                    mIsRunning_ = true;

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // A pause or exit asked for during the sleep polls no more.
                    if (mPause || mExit) {
                        continue;
                    }
                    // A null or empty uuid counts as failure and reports the native error info.
                    String uuid = mApi.native_xmGetUuidBySsid(mKey);
                    if (TextUtils.isEmpty(uuid)) {
                        mLis.onErr(mSys.xmGetErrInfo());
                    } else {
                        mLis.onSuc(uuid);
                    }
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            mLogger.log("---{}---", "xmStartGetUuidBySsid run exit ");
            // Clears the running flag and wakes any caller blocked in setExit under the same
            // monitor that setExit waits on.
            synchronized (this) {
                mIsRunning_ = false;
                notifyAll();
            }

        }
    }

    /**
     * One shared instance, reused by every GetUuid start after reset().
     */
    private XmSearchFromUuidRunnable mSearchFromUuidRunnable = new XmSearchFromUuidRunnable();

    /**
     * Replaced by a new instance on each successful xmStartVoiceBroadCast; pause and exit act on
     * whichever instance is current.
     */
    private XmVoicePlayRunnable mVoicePlayRunnable = new XmVoicePlayRunnable();

    @Override
    public synchronized boolean xmStartVoiceBroadCast(final XmSysDataDef.XmBroadcastInfo info) {
        boolean rsbool = false;

        // A failed permission check returns false without any callback.
        if (!mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            return rsbool;
        }

        // The method is synchronized so that two callers cannot both see the player idle and start
        // it twice.
        // A run still ending after exit is left to end on its own, and a new one takes its place.
        if (mVoicePlayRunnable.mIsRunning == false || mVoicePlayRunnable.mExit) {
            mVoicePlayRunnable = new XmVoicePlayRunnable();
            mVoicePlayRunnable.setInfo(info);
            // Marked running before submission so that pause and exit calls made before run()
            // begins are not ignored.
            mVoicePlayRunnable.mIsRunning = true;
            NetAsyncTask.executeParall(mVoicePlayRunnable);
            rsbool = true;
        }

        return rsbool;
    }

    @Override
    public void xmSetPauseVoiceBroadCast(boolean op) {
        // Pause and exit are forwarded only while the current player is marked running; otherwise
        // they do nothing.
        if (mVoicePlayRunnable.mIsRunning) {
            mVoicePlayRunnable.pause(op);
        }
    }

    @Override
    public void xmExitVoiceBroadCast(OnXmVoicePlayExitListener listener) {
        if (mVoicePlayRunnable.mIsRunning) {
            mVoicePlayRunnable.exit(listener);
        }
    }

    private NetAsyncTask.NetFutureTask mKeyBindTask = null;
    private NetAsyncTask.NetFutureTask mSearchBindTask = null;
}
