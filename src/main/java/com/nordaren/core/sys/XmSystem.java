/*
 * Acts as the single process-wide entry point of the SDK: one instance, built when the class
 * loads, wraps the native XmSysApi and offers init, login, device-list, sharing and
 * manager-connection calls. xmInit has to succeed before any login; the logins wait on mInitSem
 * and throw when init never completed. A login then sets mLoginedAccount and fills the account
 * device cache mCacheDevs, which permission checks, device lookups and native event listeners read
 * and update. Most network calls run as a NetAsyncTask kept in its own field, so a repeat call
 * while that task is unfinished is refused with error 500001. Manager connection state lives in
 * mMgrConnectState, and each place that sets it also notifies the registered listeners.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xm.logger_lib.a_2;
import com.xm.logger_lib.b_2;
import com.xm.logger_lib.c;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.exception.AnotherUserLoginedException;
import com.nordaren.core.exception.InInitTimeException;
import com.nordaren.core.exception.NotInitException;
import com.nordaren.core.feature.XmFeatureChecker;
import com.nordaren.core.global.XmConfig;
import com.nordaren.core.httpServer.INetConfigManager;
import com.nordaren.core.httpServer.XmNetConfigManager;
import com.nordaren.core.log.IXmLogConfig;
import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.log.XmLoggerFactory;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAppVersion;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceVersion;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRenameDev;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.permisson.AbsXmPermissonChecker;
import com.nordaren.core.permisson.XmAccountPermissonChecker;
import com.nordaren.core.permisson.XmDevicePermissonChecker;
import com.nordaren.core.permisson.XmPermission;
import com.nordaren.core.play.XmPTZPlayController;
import com.nordaren.core.play.XmSecurityCache;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.core.sysInterface.IXmPTZPlayCtrl;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.IXmTalkManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.view.decoderView.IDecoderHolder;
import com.nordaren.core.view.decoderView.data.IMediaCoder;
import com.nordaren.utils.ThreadUtil;
import com.nordaren.utils.async.NetAsyncTask;
import com.nordaren.utils.log.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class XmSystem implements IXmLogHolder, IXmPanoExQuery, IXmSystem, IDecoderHolder {
    /**
     * Values reported through mServerCodeConfigType by xmGetServercodeConfigType. In this class
     * only xmReLocateCountry assigns one (ServerCodeConfigByRelocate); until then the type stays
     * at the 0 the constructor sets.
     */
    public static final int ServerCodeConfigByDev = 2;
    public static final int ServerCodeConfigByInit = 1;
    public static final int ServerCodeConfigByRelocate = 3;
    /**
     * The single instance, created in the static block. getInstance, getDecoderHolder and
     * getLoggerHolder all return this same object, each typed as a different interface.
     */
    private static XmSystem mInstance;
    /**
     * Lock objects. panoExSyncObj guards the one-time PanoEx load, mRemoteDevSyncObj guards the
     * check-and-start of the remote-file search task, and GetOnlineSyncObj guards the chaining of
     * online-state queries.
     */
    public static final Object panoExSyncObj;
    public static final Object mRemoteDevSyncObj;
    public static final Object GetOnlineSyncObj;
    private XmAccountManager mAccountManager;
    private XmBinderManager mBindManager;
    private XmBinder mBinder;
    /**
     * Devices of the logged-in account. It is null until xmGetDeviceList or a refresh stores a
     * list, and null again after xmLogout. While it is null, device lookups search only
     * mLanCacheDevs and xmGetDeviceList goes to native. List fetches replace it whole;
     * XmOnDevModify edits it in place on add, rename and delete events.
     */
    List<XmDevice> mCacheDevs;
    NetAsyncTask.NetFutureTask mConnectToDevServerTask;
    Context mContext;
    private Handler mHandler;
    /**
     * Checked by xmInit so that a second call made while the domain lookup still runs is refused
     * with 500001 instead of starting a parallel lookup.
     */
    NetAsyncTask.NetFutureTask mInitTask;
    /**
     * Account of the current session. The login calls set it when they succeed and xmLogout clears
     * it. While it is set, the network and local logins refuse a different user with
     * AnotherUserLoginedException, and permission checks run against it.
     */
    XmAccount mLoginedAccount;
    /**
     * Held weakly, so registering a decoder here does not keep it alive; once the decoder is
     * collected, get() on this reference yields null.
     */
    private WeakReference<IMediaCoder> mMediaDecoder;
    NetAsyncTask.NetFutureTask mReLocateTask;
    /**
     * Set to true only at the end of a successful init task. It is volatile because that task
     * writes it on a background thread while callers on other threads read it.
     */
    volatile boolean mbInit;
    private volatile boolean mblogining;
    /**
     * One permit, taken by xmInit on the calling thread and given back by the init task's finally
     * block, so it stays held for the whole lookup. isInited and waitForInit take and return it to
     * wait for a running init.
     */
    Semaphore mInitSem;
    /**
     * One permit that serializes the calls able to change the server code. xmReLocateCountry,
     * xmConnectToDevServer and xmLoginDemo each take it on the calling thread and release it when
     * their background task ends, so a second one blocks its caller until then.
     */
    Semaphore mRelocateSem;
    /**
     * Filled only when xmInit looks the domain up from a server code. A country code passed to
     * xmInitWithServerCodeAndCountryCode is handed to setDomain and is not stored here, so
     * xmGetUserLoginCountry then returns null.
     */
    String mCountryCode;
    /**
     * Manager address taken from getServerConfig during init, relocation and the demo login.
     * mMgrAddressChanged also updates it and passes the new value on to native.
     */
    String mMgrIp;
    /**
     * Server code the SDK works with now. Init, relocation, the demo login and
     * xmConnectToDevServer set it. Device lists are stamped with it, and xmCheckDevIsCommonServer
     * compares each device's code with it.
     */
    String mServerCode;
    int mServerCodeConfigType;
    INetConfigManager mNetConfig;
    private XmInfoContainer.OnMgrAddressChangedListener mMgrAddressChanged;
    /**
     * Loaded by queryXmPanoEx. It stays null while loading fails, so the next query tries again.
     */
    private XmPanoEx[] mPanoExs;
    NetAsyncTask.NetFutureTask mRemoteTask;
    /**
     * Devices reported by LAN search, unique by camera id. Every access synchronizes on the list
     * itself.
     */
    List<XmDevice> mLanCacheDevs;
    /**
     * Feeds mLanCacheDevs. It is attached to the extra binder manager when xmGetExtraBinderManager
     * first creates it.
     */
    IXmOnLanSearchDevListener mLanSearchListener;
    NetAsyncTask.NetFutureTask mRefreshDevTask;
    NetAsyncTask.NetFutureTask mGetDevTask;
    /**
     * One object registered for three distributor events (add, rename and delete), keeping
     * mCacheDevs in step with native.
     */
    XmOnDevModify mDevModifyListener;
    /**
     * Last task of the online-state query chain. xmGetOnlineState either appends to it or replaces
     * it.
     */
    private NetAsyncTask.NetFutureTask mGetOnlineTask;
    NetAsyncTask.NetFutureTask mLoginTask;
    NetAsyncTask.NetFutureTask mLoginDemoTask;
    /**
     * True after a manager sign-in succeeds. It is reset by the native disconnect event, by a
     * successful xmMgrDisconnect and by xmLogout, and each of these notifies mMgrConnectLis.
     */
    boolean mMgrConnectState;
    /**
     * Connect-state listeners. Every loop over them and every add or remove synchronizes on this
     * list, so registration cannot change it during a notification.
     */
    List<OnXmMgrConnectStateChangeListener> mMgrConnectLis;
    NetAsyncTask.NetFutureTask mMgrSignInTask;
    NetAsyncTask.NetFutureTask mShareTask;
    NetAsyncTask.NetFutureTask mDeleteShareTask;
    NetAsyncTask.NetFutureTask mGetShareInfoTask;
    NetAsyncTask.NetFutureTask mDeleteTask;
    NetAsyncTask.NetFutureTask mGetDeviceVersionTask;
    NetAsyncTask.NetFutureTask mGetAppVersionTask;
    /**
     * One manager per camera id, created on first request. xmLogout clears both maps, so managers
     * do not carry over from one session to the next.
     */
    HashMap<Integer, IXmTalkManager> mTalkManagers;
    HashMap<Integer, IXmInfoManager> mInfoManagers;
    private IXmExtraBinderManager mExtraBinderMg;
    IXmLogger mSysLogger;
    private IXmLogConfig mSysLoggerConfig;
    /**
     * Bridge to the native library. Every login, device, share and version request ends in one of
     * its calls.
     */
    XmSysApi mNativeApi;
    /**
     * Native events arrive here once the constructor has called native_registeEventDistributor.
     * xmLocalLogin and xmLogout also publish Java-side events through it.
     */
    XmSysEventDistributor mDistributor;
    /**
     * Start of the permission chain; the constructor sets the device checker as its next checker.
     */
    private AbsXmPermissonChecker mPermissionChecker;
    /**
     * Used by xmCheckFeature with the device found for a camera id, which may be null.
     */
    private XmFeatureChecker mFeatureChecker;

    static {
        // the native library has to be loaded before the instance registers with it
        System.loadLibrary("pwnativenetsdk");
        // The instance is built before the three lock objects below are assigned, so the
        // constructor must not use them; they are still null while it runs.
        mInstance = new XmSystem();
        panoExSyncObj = new Object();
        mRemoteDevSyncObj = new Object();
        GetOnlineSyncObj = new Object();
    }

    /**
     * Wires everything the singleton needs once: logger, native API, event distributor with the
     * device listeners, permission chain, feature checker and net config. It does no init work;
     * server lookup waits for xmInit.
     */
    private XmSystem() {
        this.mbInit = false;
        this.mblogining = false;
        this.mInitSem = new Semaphore(1);
        this.mRelocateSem = new Semaphore(1);
        this.mCountryCode = null;
        this.mMgrIp = null;
        this.mServerCode = null;
        this.mServerCodeConfigType = 0;
        this.mNetConfig = null;
        // Keeps the Java copy of the manager address and the native side in step whenever the
        // address changes.
        this.mMgrAddressChanged = new XmInfoContainer.OnMgrAddressChangedListener() {
            @Override
            public void onIpChanged(String serverCode, String ip) {
                XmSystem.this.mMgrIp = ip;
                XmSystem.this.mNativeApi.native_xmSetMgrIp(ip);
            }
        };
        this.mPanoExs = null;
        this.mRemoteTask = null;
        this.mLanCacheDevs = new ArrayList<>();
        // Mirrors LAN search results into mLanCacheDevs. Each callback that touches the list holds
        // its lock, so lookups never see it half-updated.
        this.mLanSearchListener = new IXmOnLanSearchDevListener() {
            @Override
            public void onDevSearch(XmDevice xmDevice) {
                synchronized (XmSystem.this.mLanCacheDevs) {
                    Iterator<XmDevice> it = XmSystem.this.mLanCacheDevs.iterator();
                    while (it.hasNext()) {
                        // Camera id is the identity. A repeated report for a known id is dropped,
                        // and the first object stays in the list.
                        if (it.next().getmCameraId() == xmDevice.getmCameraId()) {
                            return;
                        }
                    }
                    XmSystem.this.mLanCacheDevs.add(xmDevice);
                }
                // Logging runs outside the lock and is reached only for devices that were newly
                // added.
                XmSystem.this.mSysLogger.log("onDevSearch camerid:" + xmDevice.getmCameraId() + "  dvName:" + xmDevice.getmName() + ", account username:" + xmDevice.getmAccount().getmUsername() + ", id:" + xmDevice.getmAccount().getmId());
            }

            @Override
            public void onDevModify(XmDevice xmDevice) {
                // An update whose account username is "N" keeps the account already cached for
                // that camera. Any other update replaces the cached account along with the device.
                boolean keepCachedAccount = "N".equals(xmDevice.getmAccount().getmUsername());
                synchronized (XmSystem.this.mLanCacheDevs) {
                    ListIterator<XmDevice> it = XmSystem.this.mLanCacheDevs.listIterator();
                    while (it.hasNext()) {
                        XmDevice next = it.next();
                        if (next.getmCameraId() == xmDevice.getmCameraId()) {
                            if (keepCachedAccount) {
                                xmDevice.setmAccount(next.getmAccount());
                            }
                            // The new object replaces the old one at the same position, so list
                            // order is kept. An id that is not in the list is ignored rather than
                            // added.
                            it.set(xmDevice);
                            return;
                        }
                    }
                }
            }

            @Override
            public void onDevDel(int cameraId) {
                // Removes the first entry with that id. Because onDevSearch drops duplicates,
                // there is at most one such entry.
                synchronized (XmSystem.this.mLanCacheDevs) {
                    Iterator<XmDevice> it = XmSystem.this.mLanCacheDevs.iterator();
                    while (it.hasNext()) {
                        if (it.next().getmCameraId() == cameraId) {
                            it.remove();
                            return;
                        }
                    }
                }
            }

            // The callbacks that carry no device leave the LAN cache unchanged; only onErr logs
            // something.
            @Override
            public void onAdded() {
            }

            @Override
            public void onDel() {
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                XmSystem.this.mSysLogger.log("LAN onErr errno:" + xmErrInfo.errCode);
            }

            @Override
            public void onModify() {
            }
        };
        this.mRefreshDevTask = null;
        this.mGetDevTask = null;
        this.mDevModifyListener = new XmOnDevModify();
        this.mGetOnlineTask = null;
        this.mLoginTask = null;
        this.mLoginDemoTask = null;
        this.mMgrConnectState = false;
        this.mMgrConnectLis = new ArrayList<>();
        this.mMgrSignInTask = null;
        this.mShareTask = null;
        this.mDeleteShareTask = null;
        this.mGetShareInfoTask = null;
        this.mDeleteTask = null;
        this.mGetDeviceVersionTask = null;
        this.mGetAppVersionTask = null;
        this.mTalkManagers = new HashMap<>();
        this.mInfoManagers = new HashMap<>();
        this.mExtraBinderMg = null;
        // The factory returns the logger together with its config object, and both are kept, so
        // getLogger and xmGetLoggerConfiger hand out a matching pair.
        XmLoggerFactory.XmLoggerInfo loggerInfo = XmLoggerFactory.getXmLogger();
        this.mSysLogger = loggerInfo.logger;
        this.mSysLoggerConfig = loggerInfo.configer;
        this.mNativeApi = new XmSysApi();
        this.mDistributor = new XmSysEventDistributor(this.mSysLogger);
        // From here on, native events go to this distributor. The three registrations after it let
        // XmOnDevModify follow device add, rename and delete events.
        this.mNativeApi.native_registeEventDistributor(this.mDistributor);
        this.mDistributor.registerOnDevAddListener(this.mDevModifyListener);
        this.mDistributor.registerOnDevRenameListener(this.mDevModifyListener);
        this.mDistributor.registerOnDevDeleteListener(this.mDevModifyListener);
        this.mPermissionChecker = new XmAccountPermissonChecker();
        // xmCheckPermisson and xmCheckAccountPermisstion call check on the account checker, which
        // has the device checker set as the next one in the chain.
        this.mPermissionChecker.setNextChecker(new XmDevicePermissonChecker());
        this.mFeatureChecker = new XmFeatureChecker();
        this.mNetConfig = XmNetConfigManager.getInstance();
        this.mNetConfig.setLogger(this.mSysLogger);
        // setTaskLoger is a static call, so it sets the logger on NetAsyncTask as a class rather
        // than on one task. Info, error and exception output all end up in the system logger.
        NetAsyncTask.setTaskLoger(new NetAsyncTask.TaskLogger() {
            @Override
            public void logInfo(String message) {
                if (XmSystem.this.mSysLogger != null) {
                    XmSystem.this.mSysLogger.log(message);
                }
            }

            @Override
            public void logError(String message) {
                if (XmSystem.this.mSysLogger != null) {
                    XmSystem.this.mSysLogger.log(message);
                }
            }

            @Override
            public void logException(Exception exc) {
                if (XmSystem.this.mSysLogger != null) {
                    XmSystem.this.mSysLogger.log(exc);
                }
            }
        });
    }

    /**
     * getInstance, getDecoderHolder and getLoggerHolder return the same object.
     */
    public static IXmSystem getInstance() {
        return mInstance;
    }

    public static IDecoderHolder getDecoderHolder() {
        return mInstance;
    }

    public static IXmLogHolder getLoggerHolder() {
        return mInstance;
    }

    @Override
    public IXmSysEventDistributor xmGetSysEventDistributor() {
        return this.mDistributor;
    }

    @Override
    public IXmLogger getLogger() {
        return this.mSysLogger;
    }

    @Override
    public IXmLogConfig xmGetLoggerConfiger() {
        return this.mSysLoggerConfig;
    }

    /**
     * Acquiring and releasing the permit makes this call wait for a running init to finish before
     * the flag is read. Only a permit that was acquired is given back.
     */
    @Override
    public boolean isInited() {
        try {
            this.mInitSem.acquire();
            this.mInitSem.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.mbInit;
    }

    @Override
    public boolean xmInitWithServerCodeAndCountryCode(Context context, String serverCode, String countryCode, OnXmSimpleListener onXmSimpleListener) {
        // The server code is stored in mServerCode and the country code is handed to setDomain. A
        // non-empty country code therefore skips the domain lookup.
        return xmInit(context, serverCode, countryCode, false, onXmSimpleListener);
    }

    /**
     * Passes an empty country code, so the background task looks the domain up from the server
     * code and records the resulting country code.
     */
    @Override
    public boolean xmInit(Context context, String serverCode, OnXmSimpleListener onXmSimpleListener) {
        return xmInit(context, serverCode, "", true, onXmSimpleListener);
    }

    /**
     * Returns true when init already succeeded or a task was started; the outcome of a started
     * task reaches only the listener. It refuses with 500001 while an earlier init task runs, and
     * with 500005 when the manifest meta-data check fails. In those two cases no permit is taken.
     */
    public boolean xmInit(final Context context, final String serverCode, final String countryCode, final boolean lookUpDomain, final OnXmSimpleListener onXmSimpleListener) {
        if (this.mbInit) {
            if (onXmSimpleListener != null) {
                onXmSimpleListener.onSuc();
            }
            return true;
        } else if (this.mInitTask != null && !this.mInitTask.isDone()) {
            if (onXmSimpleListener != null) {
                onXmSimpleListener.onErr(new XmErrInfo(100L, 500001L, "task already running"));
            }
            return false;
        }
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // Activity.
        this.mContext = context.getApplicationContext();
        XmConfig.setAppContext(this.mContext);
        if (!XmConfig.initAppTypeMeta(this.mContext)) {
            if (onXmSimpleListener != null) {
                onXmSimpleListener.onErr(new XmErrInfo(100L, 500005L, "Please give correct  meta-data[ XM_OS_TYPE_ID_KEY,XM_OS_TYPE_PREFIX_KEY etc. ] in AndroidMenifest.xml at application node!!!"));
            }
            Log.e("XmSDKWarn", "Please give correct  meta-data[ XM_OS_TYPE_ID_KEY,XM_OS_TYPE_PREFIX_KEY etc. ] in AndroidMenifest.xml at application node!!!");
            this.mSysLogger.log("Please give correct  meta-data[ XM_OS_TYPE_ID_KEY,XM_OS_TYPE_PREFIX_KEY etc. ] in AndroidMenifest.xml at application node!!!");
            return false;
        }
        // Handler on the main looper, used by the share and delete calls to deliver results on the
        // main thread. It is created on the first init that gets this far, and later calls keep
        // it.
        if (this.mHandler == null) {
            this.mHandler = new Handler(this.mContext.getMainLooper());
        }
        // This listener clears mMgrConnectState and notifies the connect-state listeners when
        // native reports that the manager connection was lost.
        this.mDistributor.registerOnMgrDisconnectListener(new XmOnMgrDisConnectListener());
        // The permit is taken here on the calling thread and given back only by the task's finally
        // block. Between those two points isInited and waitForInit block.
        try {
            this.mInitSem.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Checked again after the permit is acquired, because an init that finished while this
        // call waited has already set the flag and must not start a second lookup; the permit
        // goes back at once.
        if (this.mbInit) {
            this.mInitSem.release();
            if (onXmSimpleListener != null) {
                onXmSimpleListener.onSuc();
            }
            return true;
        }
        // Runs the lookup off the caller's thread. Success is reported from onPostExecute, while
        // each failure is reported directly from doInBackground.
        this.mInitTask = NetAsyncTask.executeParall(new NetAsyncTask.NetAsyncTaskFutureListener<Boolean>() {
            @Override
            public Boolean doInBackground() {
                // An empty country code means the domain has to be looked up from the server code.
                // A failed lookup, or an exception, reports 206 and leaves mbInit false, so a later
                // xmInit can retry. The permit is given back on every path.
                try {
                    if (TextUtils.isEmpty(countryCode)) {
                        if (!XmSystem.this.mNetConfig.getDomainConfig(context, serverCode)) {
                            if (onXmSimpleListener != null) {
                                onXmSimpleListener.onErr(new XmErrInfo(100L, 206L, ""));
                            }
                            Log.e("XmSDKWarn", "init faied, please check servercode");
                            XmSystem.this.mSysLogger.log("init faied, please check servercode");
                            return false;
                        }
                        // Only this branch records a country code; it is what
                        // xmGetUserLoginCountry returns.
                        XmSystem.this.mCountryCode = XmSystem.this.mNetConfig.getCountryCode();
                    } else {
                        // With a country code given, no lookup is made; setDomain receives the
                        // country code and the server code directly.
                        XmSystem.this.mNetConfig.setDomain(countryCode, serverCode);
                    }
                    XmSystem.this.mServerCode = serverCode;
                    // mbInit is written last, after the server code and manager address. Because
                    // it is volatile, a thread that reads it as true also sees these fields
                    // filled.
                    XmSystem.this.mMgrIp = XmSystem.this.mNetConfig.getServerConfig(context);
                    XmSystem.this.mbInit = true;
                    return true;
                } catch (Exception e) {
                    XmSystem.this.mSysLogger.log(e);
                    if (onXmSimpleListener != null) {
                        onXmSimpleListener.onErr(new XmErrInfo(100L, 206L, "Exception"));
                    }
                    return false;
                } finally {
                    XmSystem.this.mInitSem.release();
                }
            }

            // A false result was already reported to the listener from doInBackground, so only
            // success is handled here.
            @Override
            public void onPostExecute(Boolean inited) {
                if (inited && onXmSimpleListener != null) {
                    onXmSimpleListener.onSuc();
                }
            }
        });
        // true means a task was started, not that init succeeded.
        return true;
    }

    @Override
    public String xmGetMgrIp() {
        return this.mMgrIp;
    }

    /**
     * Loads the PanoEx table once under panoExSyncObj and hands it to native on the first success;
     * later calls return the stored array. A failed load leaves the field null, so the next call
     * tries again. The return statement reads the field after the lock is released.
     */
    @Override
    public XmPanoEx[] queryXmPanoEx() {
        synchronized (panoExSyncObj) {
            if (this.mPanoExs == null) {
                this.mPanoExs = this.mNetConfig.getDevPanoEx();
                if (this.mPanoExs != null) {
                    this.mSysLogger.log("---------PanoEx get SUC----------");
                    this.mNativeApi.native_xmPanoExInit(this.mPanoExs);
                } else {
                    this.mSysLogger.log("---------PanoEx get FAI----------");
                }
            }
        }
        return this.mPanoExs;
    }

    /**
     * Resolves a country code to a server code in the background without changing any state. An
     * empty code fails at once: the listener gets an empty error and the call returns false. With
     * no config manager the answer is "CN".
     */
    @Override
    public boolean xmParseCountryCodeToServerCode(final Context context, final String countryCode, final OnXmListener<String> onXmListener) {
        if (!TextUtils.isEmpty(countryCode)) {
            NetAsyncTask.executeParall(new NetAsyncTask.NetAsyncTaskFutureListener<String>() {
                @Override
                public String doInBackground() {
                    return XmSystem.this.mNetConfig == null ? "CN" : XmSystem.this.mNetConfig.getServerCodeFromCountry(context, countryCode);
                }

                @Override
                public void onPostExecute(String result) {
                    // getServerCodeFromCountry reports failure inside its result string, as a
                    // value starting with "Error[". That prefix is treated the same as null here,
                    // in xmReLocateCountry and in xmLoginDemo.
                    if (result == null || result.startsWith("Error[")) {
                        onXmListener.onErr(new XmErrInfo());
                    } else {
                        onXmListener.onSuc(result);
                    }
                }
            });
            return true;
        }
        onXmListener.onErr(new XmErrInfo());
        return false;
    }

    @Override
    public int xmGetServercodeConfigType() {
        return this.mServerCodeConfigType;
    }

    /**
     * Switches to the server for another country. If the country resolves, that server code
     * becomes the configured one and mServerCodeConfigType becomes ServerCodeConfigByRelocate. If
     * it does not, the manager address is fetched again for the code already configured, and that
     * code is reported as success. onErr with 204 comes only when the result stays null, that is
     * when the fallback address is null or an exception was thrown. The running-task check comes
     * before the init check.
     */
    @Override
    public boolean xmReLocateCountry(final String countryCode, final OnXmListener<String> onXmListener) {
        if (this.mReLocateTask != null && !this.mReLocateTask.isDone()) {
            if (onXmListener != null) {
                onXmListener.onErr(new XmErrInfo(-100L, 500001L, "task already running"));
            }
            return false;
        } else if (!this.mbInit) {
            if (onXmListener != null) {
                onXmListener.onErr(new XmErrInfo(-100L, 500002L, "SYS NOT INIT"));
            }
            return false;
        } else {
            // Taken on the caller's thread and released by the task, so this call waits for a
            // running xmConnectToDevServer or demo-login lookup and holds off the next one until
            // the relocation ends.
            try {
                this.mRelocateSem.acquire();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.mSysLogger.log("@xmReLocateCountry begin ReLocate countryCode:" + countryCode);
            this.mReLocateTask = NetAsyncTask.executeParall(new NetAsyncTask.NetAsyncTaskFutureListener<String>() {
                @Override
                public String doInBackground() {
                    String result = null;
                    try {
                        if (XmSystem.this.mNetConfig != null) {
                            XmSystem.this.mSysLogger.log("@xmReLocateCountry countryCode parser...");
                            String serverCode = XmSystem.this.mNetConfig.getServerCodeFromCountry(countryCode);
                            if (!TextUtils.isEmpty(serverCode) && !serverCode.startsWith("Error[")) {
                                XmSystem.this.mSysLogger.log("@xmReLocateCountry countryCode parser SUC! serverCode:" + serverCode);
                                XmSystem.this.mNetConfig.setConfigServerCode(serverCode);
                                // The manager address is fetched for the new server code before
                                // mServerCode changes to it.
                                XmSystem.this.mMgrIp = XmSystem.this.mNetConfig.getServerConfig(XmSystem.this.mContext);
                                XmSystem.this.mServerCode = serverCode;
                                XmSystem.this.mServerCodeConfigType = ServerCodeConfigByRelocate;
                                result = serverCode;
                            } else {
                                String mgrIp = XmSystem.this.mNetConfig.getServerConfig(XmSystem.this.mContext);
                                if (mgrIp == null) {
                                    XmSystem.this.mSysLogger.log("@xmReLocateCountry getServerConfig is null ,xmMgr Is null");
                                } else {
                                    XmSystem.this.mMgrIp = mgrIp;
                                    // Falls back to the server code the config manager already
                                    // holds, so a failed country lookup still reports a usable
                                    // code together with the address fetched for it.
                                    XmSystem.this.mServerCode = XmSystem.this.mNetConfig.getConfigServerCode();
                                    result = XmSystem.this.mServerCode;
                                }
                            }
                        }
                    } catch (Exception e) {
                        XmSystem.this.mSysLogger.log(new Exception("Exception Occur"));
                    } finally {
                        XmSystem.this.mRelocateSem.release();
                    }
                    return result;
                }

                @Override
                public void onPostExecute(String result) {
                    if (result == null) {
                        XmSystem.this.mSysLogger.log("@xmReLocateCountry ReLocate get XmMgr ERROR");
                        if (onXmListener != null) {
                            onXmListener.onErr(new XmErrInfo(-100L, 204L, ""));
                        }
                    } else {
                        XmSystem.this.mSysLogger.log(String.format("@xmReLocateCountry ReLocate get XmMgr SUC, IP: %s, ServerCode: %s", XmSystem.this.mMgrIp, XmSystem.this.mServerCode));
                        if (onXmListener != null) {
                            onXmListener.onSuc(result);
                        }
                    }
                }
            });
            return true;
        }
    }

    /**
     * Moves the session to a device's own server when that server differs from mServerCode. It
     * relocates through the config manager using the device's last IP, switches the server code
     * and the server-code list, connects the manager at the returned address and signs in. The
     * account device list must already be loaded. It returns true when a task started or when no
     * switch was needed.
     */
    @Override
    public boolean xmConnectToDevServer(final String countryCode, int cameraId, final OnXmSimpleListener onXmSimpleListener) {
        // countryCode is the user's; the server switched to is the device's own.
        if (this.mCacheDevs == null) {
            onXmSimpleListener.onErr(new XmErrInfo(-100L, 500004L, ""));
            return false;
        }
        final XmDevice device = xmFindDevice(cameraId);
        // A device with no server code (one only in the LAN cache) counts as being on the current
        // server, as in xmCheckDevIsCommonServer.
        if (device == null) {
            onXmSimpleListener.onErr(new XmErrInfo(-100L, 500004L, ""));
            return false;
        } else if (TextUtils.isEmpty(device.getmServerCode()) || device.getmServerCode().equals(this.mServerCode)) {
            onXmSimpleListener.onSuc();
            return true;
        } else if (this.mConnectToDevServerTask == null || this.mConnectToDevServerTask.isDone()) {
            LogUtils.e("RelocateSem", "==xmConnectToDevServer1==");
            try {
                this.mRelocateSem.acquire();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.e("RelocateSem", "==xmConnectToDevServer2==");
            this.mConnectToDevServerTask = NetAsyncTask.executeParall(new NetAsyncTask.NetAsyncTaskFutureListener<Boolean>() {
                @Override
                public Boolean doInBackground() {
                    LogUtils.e("RelocateSem", "==xmConnectToDevServer3==");
                    try {
                        // The reply is read as JSON. errNo 0 means success, and the result object
                        // then holds a ServerCode array and the XmMgr manager address.
                        String relocateJson = XmSystem.this.mNetConfig.relocate(XmSystem.this.mContext, device.getLastIP(), device.getmServerCode());
                        LogUtils.e("xmConnectToDevServer", "xmnetconfig ret is " + relocateJson);
                        if (relocateJson != null) {
                            JSONObject reply = JSON.parseObject(relocateJson);
                            if (reply.getIntValue("errNo") == 0) {
                                // The server code changes before the manager connects, so
                                // mServerCode already names the device's server whatever the
                                // connect or sign-in below returns.
                                XmSystem.this.mNetConfig.setConfigServerCode(device.getmServerCode());
                                XmSystem.this.mServerCode = device.getmServerCode();
                                JSONArray serverCodeArray = reply.getJSONObject("result").getJSONArray("ServerCode");
                                ArrayList<String> serverCodes = new ArrayList<>();
                                for (int index = 0; index < serverCodeArray.size(); index++) {
                                    serverCodes.add(serverCodeArray.getString(index));
                                }
                                XmSystem.this.mNetConfig.setConfigServerCodeList(serverCodes);
                                String mgrAddress = reply.getJSONObject("result").getString("XmMgr");
                                boolean mgrConnected;
                                // xmSetMgrConnect only hands the address to native; a sign-in is
                                // tried only when that succeeds.
                                if (XmSystem.this.xmSetMgrConnect(new XmMgrBaseConnect(mgrAddress))) {
                                    XmSystem.this.mSysLogger.log("@xmConnectToDevServer native_SetMgrConnect  SUC");
                                    mgrConnected = true;
                                } else {
                                    XmSystem.this.mSysLogger.log("@xmConnectToDevServer native_SetMgrConnect  FAI");
                                    mgrConnected = false;
                                }
                                // This path does not call the listener after a sign-in was tried;
                                // xmMgrSignin was given the same listener and reports the outcome,
                                // a refusal included.
                                if (mgrConnected && XmSystem.this.xmMgrSignin(onXmSimpleListener)) {
                                    return true;
                                }
                                if (!mgrConnected && onXmSimpleListener != null) {
                                    onXmSimpleListener.onErr(new XmErrInfo(-100L, 500002L, ""));
                                }
                                XmSystem.this.mSysLogger.log("@xmConnectToDevServer xmMgrSignin FAI");
                            } else {
                                XmSystem.this.mSysLogger.log("@xmConnectToDevServer xmnetconfig return errNo not 0");
                                onXmSimpleListener.onErr(new XmErrInfo(-100L, 501L, ""));
                            }
                        } else {
                            XmSystem.this.mSysLogger.log("@xmConnectToDevServer xmnetconfig return ,xmMgr Is null");
                            onXmSimpleListener.onErr(new XmErrInfo(-100L, 500L, ""));
                        }
                    } catch (Exception e) {
                        if (onXmSimpleListener != null) {
                            onXmSimpleListener.onErr(new XmErrInfo(-100L, 212L, "Exception"));
                        }
                        XmSystem.this.mSysLogger.log(new Exception("Exception Occur"));
                    } finally {
                        XmSystem.this.mRelocateSem.release();
                    }
                    // Every path ends with false except a started sign-in. onPostExecute ignores
                    // the value because each path has already called the listener or left that to
                    // xmMgrSignin.
                    return false;
                }

                @Override
                public void onPostExecute(Boolean ok) {
                }
            });
            return true;
        } else {
            if (onXmSimpleListener != null) {
                onXmSimpleListener.onErr(new XmErrInfo(-100L, 500001L, "task already running"));
            }
            return false;
        }
    }

    /**
     * Waits up to timeoutMs for the permit a running init holds, then gives it back at once. A timeout
     * is reported as InInitTimeException, not as a false return.
     */
    private boolean waitForInit(long timeoutMs) throws InInitTimeException {
        boolean acquired = false;
        try {
            acquired = this.mInitSem.tryAcquire(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                this.mInitSem.release();
            }
        }
        if (acquired) {
            return true;
        }
        throw new InInitTimeException("XmSysApi init out of wait time:" + timeoutMs + "ms");
    }

    /**
     * Turns a false init flag into NotInitException. The callers' if (checkInit()) body therefore
     * runs only after init has succeeded; otherwise the exception leaves the caller.
     */
    private boolean checkInit() throws NotInitException {
        if (this.mbInit) {
            return true;
        }
        throw new NotInitException("system not init!!!");
    }

    /**
     * Checks an action against the logged-in account alone, with no device. With nobody logged in
     * it returns false without consulting the chain.
     */
    @Override
    public boolean xmCheckAccountPermisstion(XmPermissonAction xmPermissonAction) {
        if (this.mLoginedAccount == null) {
            return false;
        }
        return this.mPermissionChecker.check(new XmPermission(xmPermissonAction, this.mLoginedAccount));
    }

    /**
     * The device comes from innerFindDevice, which searches the account list and then the LAN
     * cache, so a device known only from LAN search can be checked too. A missing account or
     * device gives false.
     */
    @Override
    public boolean xmCheckPermisson(XmPermissonAction xmPermissonAction, int cameraId) {
        LogUtils.e("CheckPermisson", "===== action:" + xmPermissonAction + "  cameraid " + cameraId + " " + LogUtils.getCallPosInfo());
        XmDevice device = innerFindDevice(cameraId);
        if (this.mLoginedAccount == null || device == null) {
            return false;
        }
        return this.mPermissionChecker.check(new XmPermission(xmPermissonAction, this.mLoginedAccount, device));
    }

    /**
     * For an unknown camera innerFindDevice returns null, and the feature checker receives that
     * null as it is.
     */
    @Override
    public boolean xmCheckFeature(XmFeatureAction xmFeatureAction, int cameraId) {
        return this.mFeatureChecker.check(innerFindDevice(cameraId), xmFeatureAction);
    }

    /**
     * Holding mRemoteDevSyncObj makes the check of mRemoteTask and its replacement one step, so
     * two callers cannot both start a search. A permission refusal is reported with 40002 on the
     * caller's thread and returns false, as does a running task (500001).
     */
    @Override
    public boolean xmGetRemoteDeviceListFromNet(final int cameraId, final Time from, final Time to, @NonNull final OnXmListener<List<XmRemoteFile>> onXmListener) {
        synchronized (mRemoteDevSyncObj) {
            if (this.mRemoteTask == null || this.mRemoteTask.isDone()) {
                if (!xmCheckPermisson(XmPermissonAction.Ctrl_SearchRemoteFile, cameraId)) {
                    onXmListener.onErr(new XmErrInfo(109L, 40002L, ""));
                } else {
                    this.mRemoteTask = NetAsyncTask.executeParall(new NetAsyncTask.NetAsyncTaskFutureListener<Boolean>() {
                        @Override
                        public Boolean doInBackground() {
                            // The online check and the time range are validated on the background
                            // thread, so the files and these errors reach the listener off the
                            // calling thread.
                            if (!XmSystem.this.mNativeApi.native_xmGetOnlineState(cameraId)) {
                                onXmListener.onErr(new XmErrInfo(109L, XmErrInfo.ELEVEL_DEVNOTONLINE, ""));
                                return false;
                            } else if (from == null || to == null || from.after(to)) {
                                onXmListener.onErr(new XmErrInfo(109L, XmErrInfo.ELEVEL_TIMEAREAERROR, "time is null or timeFrom after timeTo "));
                                return false;
                            } else {
                                List<XmRemoteFile> files = XmSystem.this.mNativeApi.native_xmGetRemoteDeviceList(cameraId, from, to);
                                if (files == null) {
                                    // A null list from native means the query failed; the details
                                    // are read back from native through xmGetErrInfo.
                                    onXmListener.onErr(XmSystem.this.xmGetErrInfo());
                                    return false;
                                }
                                onXmListener.onSuc(files);
                                return true;
                            }
                        }

                        @Override
                        public void onPostExecute(Boolean ok) {
                        }
                    });
                    return true;
                }
            } else {
                onXmListener.onErr(new XmErrInfo(101L, 500001L, "task already running"));
            }
            return false;
        }
    }

    // deep copy through Java serialization
    final List<XmDevice> ListDeepCopy(List<XmDevice> list) {
        List copy;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            new ObjectOutputStream(byteArrayOutputStream).writeObject(list);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            copy = (List) new ObjectInputStream(byteArrayInputStream).readObject();
        } catch (Exception e) {
            e.printStackTrace();
            copy = null;
        }
        return copy;
    }

    /**
     * Asks native to refresh the cached devices and replaces mCacheDevs with the list read back
     * afterwards. Without a cached list the task returns 0 with no native work, and the listener
     * then gets onSuc with what ListDeepCopy makes of null.
     */
    @Override
    public boolean xmRefreshDeviceList(@NonNull final OnXmListener<List<XmDevice>> onXmListener) {
        if (this.mRefreshDevTask == null || this.mRefreshDevTask.isDone()) {
            this.mRefreshDevTask = NetAsyncTask.executeParall(new NetAsyncTask.NetAsyncTaskFutureListener<Integer>() {
                @Override
                public Integer doInBackground() {
                    if (XmSystem.this.mCacheDevs == null) {
                        return 0;
                    }
                    XmSystem.this.mSysLogger.log("refresh device lis" + XmSystem.this.mCacheDevs.size());
                    synchronized (XmSystem.this.mCacheDevs) {
                        // native_Freebuf runs before the camera ids are queued and again after the
                        // refresh, so each refresh starts from a cleared buffer. The ids are
                        // queued while the cache list is locked.
                        XmSystem.this.mNativeApi.native_Freebuf();
                        for (XmDevice xmDevice : XmSystem.this.mCacheDevs) {
                            XmSystem.this.mNativeApi.native_addDeviceReq(xmDevice.getmCameraId());
                        }
                    }
                    // 0 means success. Any other value makes onPostExecute report error 106, and
                    // the list is then not read back.
                    int result = XmSystem.this.mNativeApi.native_xmRefreshDeviceList();
                    XmSystem.this.mSysLogger.log("async refresh  result:" + result);
                    XmSystem.this.mNativeApi.native_Freebuf();
                    // The refreshed list replaces the cache, stamped as in xmGetDeviceList.
                    List<XmDevice> list = result == 0 ? XmSystem.this.mNativeApi.native_xmGetDeviceList() : null;
                    if (list != null) {
                        for (XmDevice xmDevice : list) {
                            xmDevice.setmServerCode(XmSystem.this.mServerCode);
                        }
                        XmSystem.this.mCacheDevs = list;
                    }
                    return result;
                }

                @Override
                public void onPostExecute(Integer result) {
                    // A failed refresh leaves the previous mCacheDevs in place. For example, a
                    // result of 3 skips the list fetch and gives error 106 while lookups keep
                    // using the old list.
                    if (result == null || result != 0) {
                        onXmListener.onErr(new XmErrInfo(102L, 106L, ""));
                    } else {
                        onXmListener.onSuc(XmSystem.this.ListDeepCopy(XmSystem.this.mCacheDevs));
                    }
                }
            });
            return true;
        }
        onXmListener.onErr(new XmErrInfo(102L, 500001L, "task already running"));
        return false;
    }

    /**
     * Serves the cached list when there is one. Otherwise it fetches the list from native in the
     * background, stamps each device with mServerCode and stores the result as mCacheDevs. A
     * running fetch makes a second call fail with 500001.
     */
    @Override
    public boolean xmGetDeviceList(@NonNull final OnXmListener<List<XmDevice>> onXmListener) {
        if (this.mCacheDevs == null || onXmListener == null) {
            if (this.mGetDevTask == null || this.mGetDevTask.isDone()) {
                this.mGetDevTask = NetAsyncTask.executeParall(new NetAsyncTask.NetAsyncTaskFutureListener<List<XmDevice>>() {
                    @Override
                    public List<XmDevice> doInBackground() {
                        XmSystem.this.mNativeApi.native_Freebuf();
                        List<XmDevice> list = XmSystem.this.mNativeApi.native_xmGetDeviceList();
                        XmSystem.this.mSysLogger.log("@xmGetDeviceList devs is null?" + (list == null));
                        return list;
                    }

                    @Override
                    public void onPostExecute(List<XmDevice> list) {
                        if (list == null) {
                            onXmListener.onErr(new XmErrInfo(102L, 106L, ""));
                            return;
                        }
                        // Every device gets the server code that is current now;
                        // xmCheckDevIsCommonServer later compares against it.
                        for (XmDevice xmDevice : list) {
                            xmDevice.setmServerCode(XmSystem.this.mServerCode);
                        }
                        XmSystem.this.mCacheDevs = list;
                        // The listener receives the serialized copy, while mCacheDevs keeps the
                        // objects that lookups and event handlers work on.
                        onXmListener.onSuc(XmSystem.this.ListDeepCopy(XmSystem.this.mCacheDevs));
                    }
                });
                return true;
            }
            onXmListener.onErr(new XmErrInfo(102L, 500001L, "task already running"));
            return false;
        }
        // Cache hit: answered synchronously on the caller's thread, with no task started.
        onXmListener.onSuc(ListDeepCopy(this.mCacheDevs));
        return true;
    }

    /**
     * Searches the account list and then the LAN cache, and returns the match's deepClone()
     * result, or null when neither list holds the id.
     */
    @Override
    public XmDevice xmFindDevice(int cameraId) {
        XmDevice device = innerFindDevice(cameraId);
        return device == null ? null : device.deepClone();
    }

    private XmDevice innerFindLanDevice(int cameraId) {
        XmDevice xmDevice;
        synchronized (this.mLanCacheDevs) {
            Iterator<XmDevice> it = this.mLanCacheDevs.iterator();
            while (true) {
                if (!it.hasNext()) {
                    // The loop variable holds the last entry it examined, so a miss sets it back
                    // to null before leaving; otherwise the last device in the list would be
                    // returned.
                    xmDevice = null;
                    break;
                }
                xmDevice = it.next();
                if (xmDevice.getmCameraId() == cameraId) {
                    break;
                }
            }
        }
        return xmDevice;
    }

    /**
     * Returns the stored instance itself, so callers such as onRename change the cache directly.
     * When both lists hold the id, the account list wins. Each list is searched under its own
     * lock, one after the other.
     */
    private XmDevice innerFindDevice(int cameraId) {
        if (this.mCacheDevs == null) {
            return innerFindLanDevice(cameraId);
        }
        synchronized (this.mCacheDevs) {
            Iterator<XmDevice> it = this.mCacheDevs.iterator();
            while (it.hasNext()) {
                XmDevice next = it.next();
                if (next.getmCameraId() == cameraId) {
                    return next;
                }
            }
        }
        return innerFindLanDevice(cameraId);
    }

    /**
     * Tells whether a device is on the server the SDK uses now. A local account answers true for
     * any id, an unknown device gives false, and a device with no server code (a LAN-only one)
     * gives true.
     */
    @Override
    public boolean xmCheckDevIsCommonServer(int cameraId) {
        XmAccount account = xmGetCurAccount();
        if (account != null && account.isLocal()) {
            return true;
        }
        XmDevice device = innerFindDevice(cameraId);
        if (device == null) {
            return false;
        }
        if (device.getmCameraId() != cameraId) {
            return false;
        }
        // A device with an empty server code counts as being on the current server, as in
        // xmConnectToDevServer.
        if (TextUtils.isEmpty(device.getmServerCode())) {
            return true;
        }
        return device.getmServerCode().equals(this.mServerCode);
    }

    /**
     * Handles native's manager-disconnect event. It clears the connected flag and passes false to
     * each listener while holding the list lock.
     */
    private class XmOnMgrDisConnectListener implements XmSysEvent.OnXmMgrDisconnectListener {
        private XmOnMgrDisConnectListener() {
        }

        @Override
        public void onDisConnect() {
            XmSystem.this.mMgrConnectState = false;
            synchronized (XmSystem.this.mMgrConnectLis) {
                for (OnXmMgrConnectStateChangeListener onXmMgrConnectStateChangeListener : XmSystem.this.mMgrConnectLis) {
                    onXmMgrConnectStateChangeListener.onChange(XmSystem.this.mMgrConnectState);
                }
            }
        }
    }

    /**
     * One online-state query packaged as a Runnable, so that queries can be chained with
     * setNextTask instead of being refused.
     */
    private class MyOnlineTask implements Runnable {
        OnXmSimpleListener mListener;
        int mCameraId;

        MyOnlineTask(OnXmSimpleListener listener, int cameraId) {
            this.mListener = listener;
            this.mCameraId = cameraId;
        }

        @Override
        public void run() {
            ThreadUtil.setThreadCurName("xmGetOnlineState thread");
            if (!XmSystem.this.mNativeApi.native_xmGetOnlineState(this.mCameraId)) {
                if (this.mListener != null) {
                    this.mListener.onErr(XmSystem.this.xmGetErrInfo());
                }
            } else if (this.mListener != null) {
                this.mListener.onSuc();
            }
            // Dropping the listener after the callback lets it be collected even if the runnable
            // itself stays referenced.
            this.mListener = null;
        }
    }

    /**
     * Queries run one after another rather than being refused, and the method always returns true.
     * GetOnlineSyncObj makes the check of the current task and the chaining one step. Each result
     * reaches its own listener from the task's thread.
     */
    @Override
    public boolean xmGetOnlineState(int cameraId, OnXmSimpleListener onXmSimpleListener) {
        synchronized (GetOnlineSyncObj) {
            MyOnlineTask task = new MyOnlineTask(onXmSimpleListener, cameraId);
            // queue behind a running query when possible
            if (this.mGetOnlineTask != null && !this.mGetOnlineTask.isDone()) {
                // setNextTask returns the task to track from now on. A null return means nothing
                // could be attached, and the query then starts as a task of its own below.
                this.mGetOnlineTask = this.mGetOnlineTask.setNextTask(task);
                if (this.mGetOnlineTask != null) {
                    return true;
                }
            }
            this.mGetOnlineTask = NetAsyncTask.executeParall(task);
            return true;
        }
    }

    /**
     * Returns clone() of the session account, or null when nobody is logged in.
     */
    @Override
    public XmAccount xmGetCurAccount() {
        if (this.mLoginedAccount == null) {
            return null;
        }
        return (XmAccount) this.mLoginedAccount.clone();
    }

    /**
     * Logs in through native_loginAws with a token and a login type, then loads the device list
     * before reporting success. The same username already logged in gets onSuc at once with the
     * stored account; a different one throws AnotherUserLoginedException. It waits up to 1000 ms
     * for a running init, throwing InInitTimeException after that, and throws NotInitException
     * when init never succeeded.
     */
    @Override
    public boolean xmAmazonLogin(final String username, final String psw, final String token, final int type, @NonNull final OnXmListener<XmAccount> onXmListener) throws NotInitException, InInitTimeException, AnotherUserLoginedException {
        if (this.mLoginedAccount != null) {
            if (this.mLoginedAccount.getmUsername().equals(username)) {
                onXmListener.onSuc(this.mLoginedAccount);
                return true;
            }
            throw new AnotherUserLoginedException("xmAmazonLogin please logout curAccount!");
        }
        // With no init running the permit is free and the wait returns at once; the state of the
        // flag is then decided by checkInit below.
        waitForInit(1000L);
        if (!this.mbInit) {
            c.c(a_2.Login, new b_2("errcode", "500002"));
        }
        if (checkInit()) {
            // Checked only after init, so a second login while one runs is refused with 500001
            // instead of being thrown.
            if (this.mLoginTask != null && !this.mLoginTask.isDone()) {
                onXmListener.onErr(new XmErrInfo(103L, 500001L, "task already running"));
                return false;
            }
            this.mLoginTask = NetAsyncTask.executeParall(new NetAsyncTask.NetAsyncTaskFutureListener<Boolean>() {
                @Override
                public Boolean doInBackground() {
                    // A native result of 0 or more counts as success. Negative results are
                    // failures whose details xmGetErrInfo reads in onPostExecute.
                    return XmSystem.this.mNativeApi.native_loginAws(username, psw, token, type) >= 0;
                }

                @Override
                public void onPostExecute(Boolean loggedIn) {
                    if (loggedIn) {
                        // The account is stored before the device list is fetched, so
                        // getDeviceAfterLoginSucceed and any permission check already see it.
                        XmSystem.this.mLoginedAccount = new XmAccount(username, psw, type, 0, -1);
                        XmSystem.this.getDeviceAfterLoginSucceed(onXmListener, XmSystem.this.mLoginedAccount);
                        return;
                    }
                    onXmListener.onErr(XmSystem.this.xmGetErrInfo());
                }
            });
        }
        // true also when a login task was started; the login outcome reaches only the listener.
        return true;
    }

    /**
     * Creates an offline session with no native login. A local account is set and reported
     * synchronously, then event 20017 is published with the username. A local account already in
     * place is reported again; a network account already logged in makes it throw. Only the check
     * of the current account holds this object's monitor.
     */
    @Override
    public boolean xmLocalLogin(OnXmListener<XmAccount> onXmListener) throws NotInitException, InInitTimeException, AnotherUserLoginedException {
        synchronized (this) {
            if (this.mLoginedAccount != null) {
                if (this.mLoginedAccount.isLocal()) {
                    onXmListener.onSuc(this.mLoginedAccount);
                    return true;
                }
                throw new AnotherUserLoginedException("xmLocalLogin please logout curAccount!");
            }
        }
        waitForInit(1000L);
        if (!this.mbInit) {
            c.c(a_2.Login, new b_2("errcode", "500002"));
        }
        if (checkInit()) {
            XmAccount xmAccount = new XmAccount("_local_", "<local>", 3, 0, -1);
            xmAccount.setDemo(false);
            xmAccount.setLocal(true);
            this.mLoginedAccount = xmAccount;
            onXmListener.onSuc(this.mLoginedAccount);
            // The event goes out through publishEventOnJava; xmLogout publishes 20018 the same way
            // when a local session ends.
            XmSysEventDistributor xmSysEventDistributor = (XmSysEventDistributor) xmGetSysEventDistributor();
            XmSysEventDistributor.EventInfo eventInfo = new XmSysEventDistributor.EventInfo();
            eventInfo.eventId = 20017;
            eventInfo.eventData = xmAccount.getmUsername();
            xmSysEventDistributor.publishEventOnJava(eventInfo);
        }
        return true;
    }

    /**
     * Password login is delegated to xmAmazonLogin with the fixed token "nouseamozon" and login
     * type 1, so it shares that method's account, init and running-task checks and its device
     * loading.
     */
    @Override
    public boolean xmLogin(String username, String psw, @NonNull OnXmListener<XmAccount> onXmListener) throws NotInitException, InInitTimeException, AnotherUserLoginedException {
        return xmAmazonLogin(username, psw, "nouseamozon", 1, onXmListener);
    }

    /**
     * Login with an identity a third party (loginWay 11: QQ) vouched for, like xmAmazonLogin: the
     * signed id stands for the username and the third party's token for the password.
     */
    @Override
    public boolean xmLoginThird(final int loginWay, final String signedId, final String token, @NonNull final OnXmListener<XmAccount> onXmListener) throws NotInitException, InInitTimeException, AnotherUserLoginedException {
        if (this.mLoginedAccount != null) {
            if (this.mLoginedAccount.getmUsername().equals(signedId)) {
                onXmListener.onSuc(this.mLoginedAccount);
                return true;
            }
            throw new AnotherUserLoginedException("xmLoginThird please logout curAccount!");
        }
        waitForInit(1000L);
        if (checkInit()) {
            if (this.mLoginTask != null && !this.mLoginTask.isDone()) {
                onXmListener.onErr(new XmErrInfo(103L, 500001L, "task already running"));
                return false;
            }
            this.mLoginTask = NetAsyncTask.executeParall(new NetAsyncTask.NetAsyncTaskFutureListener<Boolean>() {
                @Override
                public Boolean doInBackground() {
                    return XmSystem.this.mNativeApi.native_loginThird(loginWay, signedId, token) >= 0;
                }

                @Override
                public void onPostExecute(Boolean loggedIn) {
                    if (loggedIn) {
                        XmSystem.this.mLoginedAccount = new XmAccount(signedId, token, loginWay, 0, -1);
                        XmSystem.this.getDeviceAfterLoginSucceed(onXmListener, XmSystem.this.mLoginedAccount);
                        return;
                    }
                    onXmListener.onErr(XmSystem.this.xmGetErrInfo());
                }
            });
        }
        return true;
    }

    /**
     * Second step of each network login: it loads the account device list and then reports the
     * account. A list error with code 57604 still counts as a successful login, and so does a null
     * list. Any other list error goes to onErr while mLoginedAccount stays set. If mCacheDevs is
     * already filled, the answer comes synchronously.
     */
    final void getDeviceAfterLoginSucceed(final OnXmListener<XmAccount> onXmListener, final XmAccount xmAccount) {
        this.mSysLogger.log("@xmLogin begin getdevice");
        xmGetDeviceList(new OnXmListener<List<XmDevice>>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                XmSystem.this.mSysLogger.log("@xmLogin global getdevice FAI:" + xmErrInfo.errCode);
                // Only this one error code is turned into success; every other code is passed on
                // unchanged.
                if (xmErrInfo.errCode == 57604) {
                    onXmListener.onSuc(xmAccount);
                } else {
                    onXmListener.onErr(xmErrInfo);
                }
            }

            @Override
            public void onSuc(List<XmDevice> list) {
                if (list == null) {
                    XmSystem.this.mSysLogger.log("@xmLogin global getdevice NULL:");
                    onXmListener.onSuc(xmAccount);
                    return;
                }
                XmSystem.this.mSysLogger.log("@xmLogin global getdevice SUC DevLen:" + list.size());
                onXmListener.onSuc(xmAccount);
            }
        });
    }

    /**
     * Starts a demo session. Holding mRelocateSem, it tries to move to the server found from the
     * config manager's area code, going from area code to country code to server code. It then
     * sets the demo account in onPostExecute. Each failed lookup step is only logged, so onSuc
     * follows whether or not the server changed.
     */
    @Override
    public boolean xmLoginDemo(final OnXmListener<XmAccount> onXmListener) throws NotInitException, InInitTimeException {
        waitForInit(1000L);
        if (checkInit()) {
            if (this.mLoginDemoTask != null && !this.mLoginDemoTask.isDone()) {
                onXmListener.onErr(new XmErrInfo(146L, 500001L, "task already running"));
                return false;
            }
            try {
                // Same permit as the relocation calls, so the demo lookup cannot overlap a running
                // xmReLocateCountry or xmConnectToDevServer.
                this.mRelocateSem.acquire();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.mLoginDemoTask = NetAsyncTask.executeParall(new NetAsyncTask.NetAsyncTaskFutureListener<Boolean>() {
                @Override
                public Boolean doInBackground() {
                    try {
                        if (XmSystem.this.mNetConfig == null) {
                            // With no config manager the task returns false. onPostExecute ignores
                            // the value, so the demo account is set all the same.
                            return false;
                        }
                        String areaCode = XmSystem.this.mNetConfig.getAreaCode();
                        if (areaCode == null) {
                            XmSystem.this.mSysLogger.log("@xmReLocateCountry getAreaCode is null ,xmMgr Is null");
                            // With no area code the server stays as it is and the login still goes
                            // ahead.
                            return true;
                        }
                        String countryCodeFromAreaCode = XmSystem.this.mNetConfig.getCountryCodeFromAreaCode(areaCode, "");
                        if (countryCodeFromAreaCode == null) {
                            XmSystem.this.mSysLogger.log("@xmReLocateCountry getCountryCodeFromAreaCode is null ,xmMgr Is null");
                            return true;
                        }
                        String serverCode = XmSystem.this.mNetConfig.getServerCodeFromCountry(countryCodeFromAreaCode);
                        if (TextUtils.isEmpty(serverCode) || serverCode.startsWith("Error[")) {
                            XmSystem.this.mSysLogger.log("@xmReLocateCountry get ServerCode is null ,xmMgr Is null");
                        } else {
                            XmSystem.this.mNetConfig.setConfigServerCode(serverCode);
                            String mgrIp = XmSystem.this.mNetConfig.getServerConfig(XmSystem.this.mContext);
                            if (mgrIp == null) {
                                XmSystem.this.mSysLogger.log("@xmReLocateCountry getServerConfig is null ,xmMgr Is null");
                            } else {
                                XmSystem.this.mMgrIp = mgrIp;
                                XmSystem.this.mServerCode = serverCode;
                            }
                        }
                        return true;
                    } catch (Exception e) {
                        XmSystem.this.mSysLogger.log(new Exception("Exception Occur"));
                        return true;
                    } finally {
                        XmSystem.this.mRelocateSem.release();
                    }
                }

                @Override
                public void onPostExecute(Boolean done) {
                    // The demo account is set whatever the lookup did; mServerCode and mMgrIp
                    // change only when all three lookup steps and getServerConfig succeeded.
                    XmAccount demoAccount = new XmAccount(XmNetConfigManager.DEMO_USERNAME, "", 3, 0, -1);
                    demoAccount.setDemo(true);
                    XmSystem.this.mLoginedAccount = demoAccount;
                    onXmListener.onSuc(XmSystem.this.mLoginedAccount);
                }
            });
        }
        return true;
    }

    /**
     * Ends the session. A local account publishes event 20018 instead of calling native logout.
     * Then the per-camera managers, the security passwords of the four play controllers and
     * XmSecurityCache are cleared, the device cache and the account are dropped, and the
     * connect-state listeners receive false. It always returns true.
     */
    @Override
    public boolean xmLogout() {
        if (this.mLoginedAccount != null && this.mLoginedAccount.isLocal()) {
            this.mSysLogger.log("@xmLogout mLoginedAccount.isLocal==");
            XmSysEventDistributor xmSysEventDistributor = (XmSysEventDistributor) xmGetSysEventDistributor();
            XmSysEventDistributor.EventInfo eventInfo = new XmSysEventDistributor.EventInfo();
            eventInfo.eventId = 20018;
            eventInfo.eventData = this.mLoginedAccount.getmUsername();
            xmSysEventDistributor.publishEventOnJava(eventInfo);
        } else {
            this.mNativeApi.native_xmLogout();
        }
        this.mTalkManagers.clear();
        this.mInfoManagers.clear();
        xmGetFilePlayController().clearSecurityPsw();
        xmGetPlaybackController().clearSecurityPsw();
        xmGetRealplayController().clearSecurityPsw();
        xmGetPTZPlayController().clearSecurityPsw();
        XmSecurityCache.clearCache();
        // A null cache makes the next xmGetDeviceList fetch again; until then device lookups
        // search only the LAN cache.
        this.mCacheDevs = null;
        this.mLoginedAccount = null;
        this.mMgrConnectState = false;
        synchronized (this.mMgrConnectLis) {
            for (OnXmMgrConnectStateChangeListener onXmMgrConnectStateChangeListener : this.mMgrConnectLis) {
                onXmMgrConnectStateChangeListener.onChange(this.mMgrConnectState);
            }
        }
        this.mSysLogger.log("@xmLogout logout over");
        return true;
    }

    /**
     * Adds under the list lock, then reports the current state to the new listener outside the
     * lock, so it does not have to wait for the next change. A listener added twice is called
     * twice for each change.
     */
    @Override
    public void registerOnMgrConnectChangeListener(@NonNull OnXmMgrConnectStateChangeListener onXmMgrConnectStateChangeListener) {
        if (onXmMgrConnectStateChangeListener != null) {
            synchronized (this.mMgrConnectLis) {
                this.mMgrConnectLis.add(onXmMgrConnectStateChangeListener);
            }
            onXmMgrConnectStateChangeListener.onChange(this.mMgrConnectState);
        }
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener added twice needs two
     * calls to go away completely.
     */
    @Override
    public void unregisterOnMgrConnectChangeListener(@NonNull OnXmMgrConnectStateChangeListener onXmMgrConnectStateChangeListener) {
        try {
            synchronized (this.mMgrConnectLis) {
                this.mMgrConnectLis.remove(onXmMgrConnectStateChangeListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only hands the address to native; mMgrConnectState changes later, in xmMgrSignin.
     */
    @Override
    public boolean xmSetMgrConnect(XmMgrBaseConnect xmMgrBaseConnect) {
        return this.mNativeApi.native_SetMgrConnect(xmMgrBaseConnect);
    }

    @Override
    public boolean isXmMgrConnected() {
        return this.mMgrConnectState;
    }

    /**
     * If the manager is already marked connected, this returns true at once and the listener gets
     * onSuc. Otherwise onSuc comes only when the background sign-in returns true, and onErr when
     * it fails or no account is logged in.
     */
    @Override
    public boolean xmMgrSignin(final OnXmSimpleListener onXmSimpleListener) {
        boolean accepted = true;
        if (!this.mMgrConnectState) {
            if (this.mMgrSignInTask == null || this.mMgrSignInTask.isDone()) {
                this.mMgrSignInTask = NetAsyncTask.executeParall(new NetAsyncTask.NetAsyncTaskFutureListener<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        XmAccount account = XmSystem.this.xmGetCurAccount();
                        if (account != null) {
                            XmSystem.this.mSysLogger.log("xmMgrSignin signin begin");
                            int accountId = account.getmId();
                            // The account id is passed twice, once as a string and once as an int,
                            // together with the account token.
                            int serialNo = XmSystem.this.mNativeApi.native_mgrSignin(String.valueOf(account.getmId()), account.getmToken(), accountId);
                            // A value of 0 or more is success. -1 is logged as a wrong password
                            // and other negative values as a plain failure; both kinds reach the
                            // listener through xmGetErrInfo.
                            if (serialNo >= 0) {
                                XmSystem.this.mSysLogger.log("xmMgrSignin signin begin send over SUC serialNo:" + serialNo);
                                // The flag is set and the listeners are told on the background
                                // thread, before onPostExecute gives the caller onSuc.
                                XmSystem.this.mMgrConnectState = true;
                                synchronized (XmSystem.this.mMgrConnectLis) {
                                    for (OnXmMgrConnectStateChangeListener onXmMgrConnectStateChangeListener : XmSystem.this.mMgrConnectLis) {
                                        onXmMgrConnectStateChangeListener.onChange(XmSystem.this.mMgrConnectState);
                                    }
                                }
                                return true;
                            } else if (serialNo == -1) {
                                XmSystem.this.mSysLogger.log("xmMgrSignin signin begin send over PWD WRONG");
                            } else {
                                XmSystem.this.mSysLogger.log("xmMgrSignin signin begin send over FAI");
                            }
                            if (onXmSimpleListener != null) {
                                onXmSimpleListener.onErr(XmSystem.this.xmGetErrInfo());
                            }
                            return false;
                        } else {
                            if (onXmSimpleListener != null) {
                                onXmSimpleListener.onErr(new XmErrInfo(105L, XmErrInfo.ELEVEL_NOLOGIN, ""));
                            }
                            return false;
                        }
                    }

                    @Override
                    public void onPostExecute(Boolean signedIn) {
                        if (signedIn && onXmSimpleListener != null) {
                            onXmSimpleListener.onSuc();
                        }
                    }
                });
            } else {
                if (onXmSimpleListener != null) {
                    onXmSimpleListener.onErr(new XmErrInfo(105L, 500001L, "task already running"));
                }
                accepted = false;
            }
        } else if (onXmSimpleListener != null) {
            onXmSimpleListener.onSuc();
        }
        return accepted;
    }

    /**
     * The flag is cleared and the listeners are told only when native reports success; on failure
     * the state stays as it was.
     */
    @Override
    public boolean xmMgrDisconnect() {
        LogUtils.e("MgrDisconn", "===xmMgrDisconnect1==");
        boolean disconnected = this.mNativeApi.native_xmDisconnectMgr();
        this.mSysLogger.log("@xmMgrDisconnect==bres:" + disconnected);
        if (disconnected) {
            this.mMgrConnectState = false;
            synchronized (this.mMgrConnectLis) {
                for (OnXmMgrConnectStateChangeListener onXmMgrConnectStateChangeListener : this.mMgrConnectLis) {
                    LogUtils.e("MgrDisconn", "===xmMgrDisconnect3==" + onXmMgrConnectStateChangeListener);
                    onXmMgrConnectStateChangeListener.onChange(false);
                }
            }
        }
        return disconnected;
    }

    /**
     * Shares a camera with another user after the Ctrl_Share permission check, which gives 40002
     * when refused. A native result of 0 or more goes to onSuc as it is; a negative one sends
     * xmGetErrInfo to onErr.
     */
    @Override
    public boolean xmShareDevice(final int cameraId, final String uuid, final String toUsername, @NonNull final OnXmListener<Integer> onXmListener) {
        if (!xmCheckPermisson(XmPermissonAction.Ctrl_Share, cameraId)) {
            onXmListener.onErr(new XmErrInfo(141L, 40002L, ""));
            return false;
        } else if (this.mShareTask == null || this.mShareTask.isDone()) {
            this.mShareTask = NetAsyncTask.executeParall(new NetAsyncTask.NetAsyncTaskFutureListener<Integer>() {
                @Override
                public Integer doInBackground() {
                    return XmSystem.this.mNativeApi.native_xmShareDevice(cameraId, uuid, toUsername);
                }

                @Override
                public void onPostExecute(final Integer shareId) {
                    if (shareId >= 0) {
                        // Results are posted to mHandler, the main-thread handler that xmInit
                        // creates, so the listener runs on the main thread. mHandler exists only
                        // after an xmInit has reached that point.
                        XmSystem.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onXmListener.onSuc(shareId);
                            }
                        });
                        return;
                    }
                    XmSystem.this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onXmListener.onErr(XmSystem.this.xmGetErrInfo());
                        }
                    });
                }
            });
            return true;
        } else {
            onXmListener.onErr(new XmErrInfo(141L, 500001L, "task already running"));
            return false;
        }
    }

    /**
     * Removes a user's share of a camera. It checks Ctrl_DeleteDevice rather than Ctrl_Share and
     * posts its result through mHandler like xmShareDevice.
     */
    @Override
    public boolean xmDeleteShareDevice(final int cameraId, final int toUserId, @NonNull final OnXmSimpleListener onXmSimpleListener) {
        if (!xmCheckPermisson(XmPermissonAction.Ctrl_DeleteDevice, cameraId)) {
            onXmSimpleListener.onErr(new XmErrInfo(142L, 40002L, ""));
            return false;
        } else if (this.mDeleteShareTask == null || this.mDeleteShareTask.isDone()) {
            this.mDeleteShareTask = NetAsyncTask.executeParall(new NetAsyncTask.NetAsyncTaskFutureListener<Boolean>() {
                @Override
                public Boolean doInBackground() {
                    return XmSystem.this.mNativeApi.native_xmDeleteShareDevice(cameraId, toUserId);
                }

                @Override
                public void onPostExecute(Boolean deleted) {
                    if (deleted) {
                        XmSystem.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onXmSimpleListener.onSuc();
                            }
                        });
                    } else {
                        XmSystem.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onXmSimpleListener.onErr(XmSystem.this.xmGetErrInfo());
                            }
                        });
                    }
                }
            });
            return true;
        } else {
            onXmSimpleListener.onErr(new XmErrInfo(142L, 500001L, "task already running"));
            return false;
        }
    }

    /**
     * Lists the users a camera is shared with, after the Ctrl_Share check. A null list from native
     * becomes onErr with xmGetErrInfo, and both outcomes are delivered on the main thread.
     */
    @Override
    public boolean xmGetDeviceSharedUsers(final int cameraId, @NonNull final OnXmListener<List<XmSharedUserInfo>> onXmListener) {
        if (!xmCheckPermisson(XmPermissonAction.Ctrl_Share, cameraId)) {
            onXmListener.onErr(new XmErrInfo(152L, 40002L, ""));
            return false;
        } else if (this.mGetShareInfoTask == null || this.mGetShareInfoTask.isDone()) {
            this.mGetShareInfoTask = NetAsyncTask.executeParall(new NetAsyncTask.NetAsyncTaskFutureListener<List<XmSharedUserInfo>>() {
                @Override
                public List<XmSharedUserInfo> doInBackground() {
                    return XmSystem.this.mNativeApi.native_xmGetDeviceSharedUsers(cameraId);
                }

                @Override
                public void onPostExecute(final List<XmSharedUserInfo> list) {
                    if (list != null) {
                        XmSystem.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onXmListener.onSuc(list);
                            }
                        });
                    } else {
                        XmSystem.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onXmListener.onErr(XmSystem.this.xmGetErrInfo());
                            }
                        });
                    }
                }
            });
            return true;
        } else {
            onXmListener.onErr(new XmErrInfo(152L, 500001L, "task already running"));
            return false;
        }
    }

    /**
     * Removes a camera from the account after the Ctrl_DeleteDevice check. It does not edit
     * mCacheDevs itself; the cache changes through XmOnDevModify.onDelete when native raises the
     * delete event, or with the next list fetch.
     */
    @Override
    public boolean xmDeleteDevice(final int cameraId, final String uuid, @NonNull final OnXmSimpleListener onXmSimpleListener) {
        if (!xmCheckPermisson(XmPermissonAction.Ctrl_DeleteDevice, cameraId)) {
            onXmSimpleListener.onErr(new XmErrInfo(143L, 40002L, ""));
            return false;
        } else if (this.mDeleteTask == null || this.mDeleteTask.isDone()) {
            this.mDeleteTask = NetAsyncTask.executeParall(new NetAsyncTask.NetAsyncTaskFutureListener<Boolean>() {
                @Override
                public Boolean doInBackground() {
                    return XmSystem.this.mNativeApi.native_xmDeleteDevice(cameraId, uuid);
                }

                @Override
                public void onPostExecute(final Boolean deleted) {
                    if (deleted) {
                        XmSystem.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onXmSimpleListener.onSuc();
                            }
                        });
                    } else {
                        XmSystem.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onXmSimpleListener.onErr(XmSystem.this.xmGetErrInfo());
                            }
                        });
                    }
                }
            });
            return true;
        } else {
            onXmSimpleListener.onErr(new XmErrInfo(143L, 500001L, "task already running"));
            return false;
        }
    }

    /**
     * Fetches the device version JSON from native and splits each dash-separated version string
     * into source, date and time parts. A null reply, or a parse or split failure, reaches the
     * listener as error 511.
     */
    @Override
    public boolean xmGetDeviceVersion(final int cameraId, @NonNull final OnXmListener<XmDeviceVersion> onXmListener) {
        if (this.mGetDeviceVersionTask == null || this.mGetDeviceVersionTask.isDone()) {
            this.mGetDeviceVersionTask = NetAsyncTask.executeParall(new NetAsyncTask.NetAsyncTaskFutureListener<XmDeviceVersion>() {
                @Override
                public XmDeviceVersion doInBackground() {
                    String versionJson = XmSystem.this.mNativeApi.native_xmGetDeviceVersion(cameraId);
                    XmDeviceVersion xmDeviceVersion = new XmDeviceVersion();
                    if (versionJson == null) {
                        return null;
                    }
                    try {
                        JSONObject json = JSON.parseObject(versionJson);
                        String cpuVer = json.getString("cupVer");
                        if (cpuVer != null) {
                            // For example "A-B-C-D" gives source A, date B, time C and, having
                            // more than three parts, version D. "A-B-C" sets no version. A string
                            // with fewer than three parts throws on the index and ends in the
                            // catch below.
                            String[] cpuVerParts = cpuVer.split("-");
                            xmDeviceVersion.setCpuVersionFormatStrSrc(cpuVerParts[0]);
                            xmDeviceVersion.setCpuVersionFormatStrDate(cpuVerParts[1]);
                            xmDeviceVersion.setCpuVersionFormatStrTime(cpuVerParts[2]);
                            if (cpuVerParts.length > 3) {
                                xmDeviceVersion.setVersion(cpuVerParts[cpuVerParts.length - 1]);
                            }
                            xmDeviceVersion.setCpuVersion(cpuVer);
                        }
                        String kerVer = json.getString("kerVer");
                        if (kerVer != null) {
                            String[] kerVerParts = kerVer.split("-");
                            xmDeviceVersion.setKernelVersionFormatStrSrc(kerVerParts[0]);
                            xmDeviceVersion.setKernelVersionFormatStrDate(kerVerParts[1]);
                            xmDeviceVersion.setKernelVersionFormatStrTime(kerVerParts[2]);
                            xmDeviceVersion.setKernelVersion(kerVer);
                        }
                        // getIntValue yields 0 for a missing key, so 0 leaves devKernelVersion
                        // unset.
                        int devKerVer = json.getIntValue("devKerVer");
                        if (devKerVer != 0) {
                            xmDeviceVersion.setDevKernelVersion(devKerVer);
                        }
                        String upgradeVer = json.getString("upgradeVer");
                        if (upgradeVer != null) {
                            String[] upgradeVerParts = upgradeVer.split("-");
                            xmDeviceVersion.setUpgradeVersionFormatStrSrc(upgradeVerParts[0]);
                            xmDeviceVersion.setUpgradeVersionFormatStrDate(upgradeVerParts[1]);
                            xmDeviceVersion.setUpgradeVersionFormatStrTime(upgradeVerParts[2]);
                            xmDeviceVersion.setUpgradeVersion(upgradeVer);
                        }
                        String upgradeKerVer = json.getString("upgradeKerVer");
                        if (upgradeKerVer != null) {
                            String[] upgradeKerVerParts = upgradeKerVer.split("-");
                            xmDeviceVersion.setUpgradeKernelVersionFormatStrSrc(upgradeKerVerParts[0]);
                            xmDeviceVersion.setUpgradeKernelVersionFormatStrDate(upgradeKerVerParts[1]);
                            xmDeviceVersion.setUpgradeKernelVersionFormatStrTime(upgradeKerVerParts[2]);
                            xmDeviceVersion.setUpgradeKernelVersion(upgradeKerVer);
                        }
                        String notUpgradeVersion = json.getString("not_upgrade_version");
                        if (notUpgradeVersion != null) {
                            xmDeviceVersion.setNot_upgrade_version(notUpgradeVersion);
                        }
                        // Only multistream equal to 1 gives true; a missing key or any other value
                        // gives false.
                        xmDeviceVersion.setMultiStreamVersion(json.getIntValue("multistream") == 1);
                        xmDeviceVersion.setJsonStr(versionJson);
                        return xmDeviceVersion;
                    } catch (Exception e) {
                        XmSystem.this.mSysLogger.log(new Exception("Exception get Device Version"));
                        return null;
                    }
                }

                @Override
                public void onPostExecute(XmDeviceVersion xmDeviceVersion) {
                    if (xmDeviceVersion != null) {
                        onXmListener.onSuc(xmDeviceVersion);
                    } else {
                        onXmListener.onErr(new XmErrInfo(145L, 511L, ""));
                    }
                }
            });
            return true;
        }
        onXmListener.onErr(new XmErrInfo(145L, 500001L, "task already running"));
        return false;
    }

    /**
     * Fetches the app version JSON. The raw text is stored first, and each of the four keys is
     * copied only when present. A null or unparsable reply reaches the listener as error 512.
     */
    @Override
    public boolean xmGetAppVersion(@NonNull final OnXmListener<XmAppVersion> onXmListener) {
        if (this.mGetAppVersionTask == null || this.mGetAppVersionTask.isDone()) {
            this.mGetAppVersionTask = NetAsyncTask.executeParall(new NetAsyncTask.NetAsyncTaskFutureListener<XmAppVersion>() {
                @Override
                public XmAppVersion doInBackground() {
                    String versionJson = XmSystem.this.mNativeApi.native_xmGetAppVersion();
                    XmAppVersion xmAppVersion = new XmAppVersion();
                    if (versionJson == null) {
                        return null;
                    }
                    try {
                        xmAppVersion.setJsonStr(versionJson);
                        JSONObject json = JSON.parseObject(versionJson);
                        String supportAppMax = json.getString("support_app_max");
                        if (supportAppMax != null) {
                            xmAppVersion.setSupport_app_max(supportAppMax);
                        }
                        String supportAppMin = json.getString("support_app_min");
                        if (supportAppMin != null) {
                            xmAppVersion.setSupport_app_min(supportAppMin);
                        }
                        String notSupportNormal = json.getString("not_support_normal");
                        if (notSupportNormal != null) {
                            xmAppVersion.setNot_support_normal(notSupportNormal);
                        }
                        String notSupportWait = json.getString("not_support_wait");
                        if (notSupportWait != null) {
                            xmAppVersion.setNot_support_wait(notSupportWait);
                        }
                        return xmAppVersion;
                    } catch (Exception e) {
                        XmSystem.this.mSysLogger.log(new Exception("Exception get App Version"));
                        return null;
                    }
                }

                @Override
                public void onPostExecute(XmAppVersion xmAppVersion) {
                    if (xmAppVersion != null) {
                        onXmListener.onSuc(xmAppVersion);
                    } else {
                        onXmListener.onErr(new XmErrInfo(144L, 512L, ""));
                    }
                }
            });
            return true;
        }
        onXmListener.onErr(new XmErrInfo(144L, 500001L, "task already running"));
        return false;
    }

    @Override
    public String xmGetUserLoginCountry() {
        return this.mCountryCode;
    }

    @Override
    public String xmGetServerCode() {
        return this.mServerCode;
    }

    /**
     * Created on first use and then reused; the getters below follow the same lazy pattern.
     */
    @Override
    public IXmAccountManager xmGetAccountManager() {
        if (this.mAccountManager == null) {
            this.mAccountManager = new XmAccountManager();
        }
        return this.mAccountManager;
    }

    /**
     * One talk manager per camera id, kept until xmLogout clears the map; xmGetInfoManager does
     * the same for info managers.
     */
    @Override
    public IXmTalkManager xmGetTalkManager(int cameraId) {
        if (this.mTalkManagers.get(cameraId) == null) {
            this.mTalkManagers.put(cameraId, new XmTalkManager(cameraId));
        }
        return this.mTalkManagers.get(cameraId);
    }

    @Override
    public IXmInfoManager xmGetInfoManager(int cameraId) {
        if (this.mInfoManagers.get(cameraId) == null) {
            this.mInfoManagers.put(cameraId, new XmInfoManager(cameraId));
        }
        return this.mInfoManagers.get(cameraId);
    }

    /**
     * The binder is built from mContext, so it needs xmInit to have stored the context first. The
     * binder and its manager are each created once.
     */
    @Override
    public IXmBinderManager xmGetBinderManager() {
        if (this.mBinder == null) {
            this.mBinder = new XmBinder(this.mContext);
        }
        if (this.mBindManager == null) {
            this.mBindManager = new XmBinderManager(this.mBinder);
        }
        return this.mBindManager;
    }

    /**
     * Each play controller comes from native on every call; this object keeps no reference to
     * them.
     */
    @Override
    public IXmRealplayCameraCtrl xmGetRealplayController() {
        return this.mNativeApi.native_xmGetRealplayController();
    }

    @Override
    public IXmPlaybackCameraCtrl xmGetPlaybackController() {
        return this.mNativeApi.native_xmGetPlaybackController();
    }

    @Override
    public IXmFilePlayCtrl xmGetFilePlayController() {
        return this.mNativeApi.native_xmGetFileplayController();
    }

    /**
     * The PTZ controller is given this object as its PanoEx source on every request, so its
     * queries go through queryXmPanoEx.
     */
    @Override
    public IXmPTZPlayCtrl xmGetPTZPlayController() {
        XmPTZPlayController controller = this.mNativeApi.native_xmGetPTZPlayController();
        controller.setXmPanoExQuery(this);
        return controller;
    }

    /**
     * Keeps only a weak reference and registers the decoder with native as the stream callback.
     */
    @Override
    public void setDecoder(IMediaCoder iMediaCoder) {
        this.mMediaDecoder = new WeakReference<>(iMediaCoder);
        this.mNativeApi.native_xmSetStreamCb(iMediaCoder);
    }

    @Override
    public IMediaCoder getDecoder() {
        return this.mMediaDecoder.get();
    }

    /**
     * Reads error data from native. The failure paths above call it right after a native call has
     * returned failure.
     */
    @Override
    public XmErrInfo xmGetErrInfo() {
        return this.mNativeApi.native_getErrData();
    }

    /**
     * Fixed values: version code 8 goes with the name "1.8.1" returned below.
     */
    @Override
    public int xmGetSDKVersionCode() {
        return 8;
    }

    @Override
    public String xmGetSDKVersion() {
        return "1.8.1";
    }

    /**
     * Created on first call, and only then is mLanSearchListener attached, so mLanCacheDevs starts
     * to fill only after this has been called once.
     */
    @Override
    public IXmExtraBinderManager xmGetExtraBinderManager() {
        if (this.mExtraBinderMg == null) {
            this.mExtraBinderMg = new XmExtraBinderManager();
            this.mExtraBinderMg.xmAddLanSearchListener(this.mLanSearchListener);
        }
        return this.mExtraBinderMg;
    }

    /**
     * Keeps mCacheDevs in step with native device add, rename and delete events.
     */
    class XmOnDevModify implements XmSysEvent.OnXmDevAddListener, XmSysEvent.OnXmDevDeleteListener, XmSysEvent.OnXmDevRenameListener {
        private XmOnDevModify() {
        }

        /**
         * Renames the object innerFindDevice returns, which may be the LAN cache's entry when the
         * account list lacks the id.
         */
        @Override
        public void onRename(XmRenameDev xmRenameDev) {
            XmDevice device = XmSystem.this.innerFindDevice(xmRenameDev.getCameraId());
            if (device != null) {
                device.setmName(xmRenameDev.getNewName());
            }
        }

        /**
         * The new device is stamped with the current server code, like those from xmGetDeviceList.
         * Only the account list counts as a duplicate: a camera found on the LAN before it was bound
         * is added too (innerFindDevice gives the LAN cache's own instance when only that has it).
         */
        @Override
        public void onAdd(XmDevice xmDevice) {
            xmDevice.setmServerCode(XmSystem.this.mServerCode);
            synchronized (XmSystem.this.mCacheDevs) {
                // Both lookups return the same object when the account list lacks the id: both
                // null, or both the LAN entry, since innerFindDevice falls back to the LAN search.
                // For example, id 5 known only on the LAN compares its LAN object with itself and
                // is added, while id 5 already in the account list compares two different results
                // and is skipped.
                if (XmSystem.this.innerFindDevice(xmDevice.getmCameraId()) == XmSystem.this.innerFindLanDevice(xmDevice.getmCameraId())) {
                    XmSystem.this.mCacheDevs.add(xmDevice);
                }
            }
        }

        /**
         * Removes the device innerFindDevice found from the account list; ArrayList.remove drops
         * the first element equal to it. LAN cache entries are removed only through onDevDel.
         */
        @Override
        public void onDelete(int cameraId) {
            XmDevice device = XmSystem.this.innerFindDevice(cameraId);
            if (device != null) {
                XmSystem.this.mCacheDevs.remove(device);
            }
        }
    }
}
