/*
 * Robolectric tests that drive the XmSystem singleton through init, relocation, logins, the device
 * list, sharing, versions, permissions and the manager connection, checking the callback events
 * each call delivers. Every test starts from a reset cloud and a fresh init made in init(), and
 * logout() ends any session, because the singleton keeps its state from one test to the next. The
 * call helper starts an asynchronous method with a Res listener and pumps the main looper until
 * the first answer arrives. It then waits for the NetAsyncTask pool to fall back to its earlier
 * active count, so the next guarded call is not refused. Tests write package-visible fields such
 * as mbInit, mNetConfig and mInitSem directly to reach error paths.
 */
package com.nordaren.core.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.Time;

import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.exception.AnotherUserLoginedException;
import com.nordaren.core.exception.InInitTimeException;
import com.nordaren.core.exception.NotInitException;
import com.nordaren.core.httpServer.INetConfigManager;
import com.nordaren.core.httpServer.XmNetConfigManager;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAppVersion;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceVersion;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.permisson.AbsXmPermissonChecker;
import com.nordaren.core.permisson.XmAccountPermissonChecker;
import com.nordaren.core.permisson.XmDevicePermissonChecker;
import com.nordaren.core.permisson.XmPermission;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.async.NetAsyncTask;

import credential.CredentialEncoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * XmSystem's calls through XmSystem.getInstance() on the camera SDK stand-in, after an init (and
 * mostly a login) on a freshly seeded cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class XmSystemTest {
    /**
     * The same singleton serves every test, so whatever a test leaves in it has to be reset here
     * or in logout().
     */
    XmSystem sys;
    Application app;

    @Before
    public void init() {
        app = RuntimeEnvironment.getApplication();
        // The order matters: the cloud is reset first, then any earlier session is logged out,
        // then mbInit is cleared so xmInit runs its lookup again instead of relying on the
        // previous test's init.
        CloudPeek.reset();
        sys = (XmSystem) XmSystem.getInstance();
        sys.xmLogout();
        sys.mbInit = false;
        assertEquals("[suc]", call(l -> sys.xmInit(app, "sh", l)).events.toString());
    }

    @After
    public void logout() {
        sys.xmLogout();
    }

    /**
     * Polls up to 1000 times with 10 ms sleeps, about ten seconds in all, idling the main looper
     * each round so callbacks posted there run; the final assert fails the test if the condition
     * never held.
     */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Lets a lambda call SDK methods that declare checked exceptions; call() turns any of them
     * into an AssertionError.
     */
    interface Call {
        void run(Res<Object> l) throws Exception;
    }

    /** Runs the call and waits for its first answer; a later second answer shows in events. */
    static <T> Res<T> call(Call c) {
        Res<Object> r = new Res<>();
        // The active count is read before the call starts, so only tasks started by this call are
        // waited for afterwards.
        int busy = busyTasks();
        try {
            c.run(r);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        waitFor(() -> !r.events.isEmpty());
        waitForTasks(busy);
        // A last idle delivers callbacks that tasks posted just before they finished.
        shadowOf(Looper.getMainLooper()).idle();
        // Unchecked cast: the caller chooses T to match the listener type the SDK method answered
        // with.
        return (Res<T>) r;
    }

    static int busyTasks() {
        // ThreadPoolExecutor.getActiveCount is an approximate count, which is why waitForTasks
        // polls instead of checking it once.
        return ((ThreadPoolExecutor) NetAsyncTask.mThreadPool).getActiveCount();
    }

    /**
     * A task runs on for a moment after its answer, and a guarded call refuses a new one until it
     * has returned. Tasks that live on (a talk, a bind) are waited for briefly.
     */
    static void waitForTasks(int busy) {
        // At most 200 rounds, about two seconds, and then it returns without failing, so
        // long-lived tasks do not break the test.
        for (int i = 0; i < 200 && busyTasks() > busy; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * One class implements both listener kinds, so the same instance serves valued and plain
     * callbacks; events holds "suc" or "err <code>" strings whose list form, such as "[err 104]",
     * the tests compare.
     */
    static class Res<T> implements OnXmListener<T>, OnXmSimpleListener {
        /**
         * Callbacks may come from pool threads while the test thread reads the list, hence the
         * copy-on-write list and the volatile fields.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        volatile T value;
        volatile XmErrInfo err;

        public void onSuc() {
            events.add("suc");
        }

        public void onSuc(T v) {
            // Each success overwrites value, so after two answers the later value is the one kept.
            value = v;
            events.add("suc");
        }

        public void onErr(XmErrInfo e) {
            err = e;
            events.add("err " + e.errCode);
        }
    }

    void login(String user, String psw) {
        // The raw cast lets the Res<Object> that call() hands over serve where xmLogin expects a
        // listener typed for its account.
        assertEquals("[suc]", call(l -> sys.xmLogin(user, psw, (Res) l)).events.toString());
    }

    static Time time(int day, int hour) {
        Time t = new Time();
        // Time.set takes second, minute, hour, day of month, zero-based month and year, so month 2
        // is March: time(1, 23) is 1 March 2024 at 23:00:00.
        t.set(0, 0, hour, day, 2, 2024);
        return t;
    }

    @Test
    public void initTakesServerCodeAndWantsMetaData() throws Exception {
        assertTrue(sys.isInited());
        assertEquals("sh", sys.xmGetServerCode());
        assertEquals("203.0.113.1", sys.xmGetMgrIp());
        assertEquals(Locale.getDefault().getCountry(), sys.xmGetUserLoginCountry());
        // server code and country code in their places
        sys.mbInit = false;
        assertEquals("[suc]", call(l -> sys.xmInitWithServerCodeAndCountryCode(app, "fr", "FR", l)).events.toString());
        assertEquals("fr", sys.xmGetServerCode());
        assertEquals("203.0.113.4", sys.xmGetMgrIp());
        // an unknown server code fails the lookup
        sys.mbInit = false;
        // An unknown server code is expected to fail with 206.
        assertEquals("[err 206]", call(l -> sys.xmInit(app, "zz", l)).events.toString());
        // The app's meta-data bundle is copied before the key is removed and restored in finally,
        // so later tests still init with it.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        Bundle saved = new Bundle(meta);
        meta.remove("XM_OS_TYPE_ID_KEY");
        try {
            assertEquals("[err 500005]", call(l -> sys.xmInit(app, "sh", l)).events.toString());
        } finally {
            meta.putAll(saved);
        }
        // A failed init leaves the system reported as not initialised.
        assertFalse(sys.isInited());
    }

    @Test
    public void initExceptionAndInitWaitKeepOnePermit() throws Exception {
        // The real config manager is kept and replaced by a dynamic proxy whose every method
        // throws, so init meets an exception; finally puts the real one back.
        INetConfigManager config = sys.mNetConfig;
        sys.mNetConfig = (INetConfigManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{INetConfigManager.class}, (p, m, a) -> {
            throw new IllegalStateException("config down");
        });
        sys.mbInit = false;
        try {
            assertEquals("[err 206]", call(l -> sys.xmInit(app, "sh", l)).events.toString());
        } finally {
            sys.mNetConfig = config;
        }
        assertFalse(sys.isInited());
        // a wait for init that times out gives back no permit
        sys.mInitSem.acquire();
        try {
            sys.xmLogin("alice@example.com", "alice123", new Res<>());
            fail();
        } catch (InInitTimeException expected) {
        } finally {
            sys.mInitSem.release();
        }
        // Exactly one permit after the release shows the timed-out wait neither kept nor added
        // one.
        assertEquals(1, sys.mInitSem.availablePermits());
        try {
            // The failed init left mbInit unset, so demo login throws NotInitException at once
            // instead of answering through the listener.
            sys.xmLoginDemo(new Res<>());
            fail();
        } catch (NotInitException expected) {
        }
    }

    @Test
    public void countryCodesAndRelocation() {
        // FR maps to server code fr, while an unknown country answers with error code 0.
        assertEquals("fr", call(l -> sys.xmParseCountryCodeToServerCode(app, "FR", (Res) l)).value);
        assertEquals("[err 0]", call(l -> sys.xmParseCountryCodeToServerCode(app, "ZZ", (Res) l)).events.toString());
        // Relocating to BR changes the server code, the manager IP and the recorded config type
        // together.
        assertEquals("sp", call(l -> sys.xmReLocateCountry("BR", (Res) l)).value);
        assertEquals("sp", sys.xmGetServerCode());
        assertEquals("203.0.113.5", sys.xmGetMgrIp());
        assertEquals(XmSystem.ServerCodeConfigByRelocate, sys.xmGetServercodeConfigType());
        sys.mbInit = false;
        // Relocation after mbInit is cleared is refused with 500002.
        assertEquals("[err 500002]", call(l -> sys.xmReLocateCountry("CN", (Res) l)).events.toString());
    }

    @Test
    public void connectToDevServerIsHeardOnce() {
        login("alice@example.com", "alice123");
        assertEquals("[suc]", call(l -> sys.xmMgrSignin(l)).events.toString());
        // After relocating to fr, camera 1101 no longer counts as on the common server, which the
        // next assert checks.
        call(l -> sys.xmReLocateCountry("FR", (Res) l));
        assertFalse(sys.xmCheckDevIsCommonServer(1101));
        Res<Object> r = call(l -> sys.xmConnectToDevServer("CN", 1101, l));
        // The answer can arrive before mConnectToDevServerTask ends, so the test also waits for
        // the task and idles once more before reading the events.
        waitFor(() -> sys.mConnectToDevServerTask.isDone());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[suc]", r.events.toString());
        assertEquals("sh", sys.xmGetServerCode());
        assertTrue(sys.xmCheckDevIsCommonServer(1101));
        // An id the account does not hold is refused with 500004.
        assertEquals("[err 500004]", call(l -> sys.xmConnectToDevServer("CN", 9999, l)).events.toString());
    }

    @Test
    public void loginsAndTheirErrors() throws Exception {
        Res<XmAccount> wrong = call(l -> sys.xmAmazonLogin("alice@example.com", "nope", "0", 0, (Res) l));
        assertEquals("[err 104]", wrong.events.toString());
        // xmGetErrInfo keeps the most recent error, so it follows each failed login.
        assertEquals(104, sys.xmGetErrInfo().errCode);
        assertEquals("[err 102]", call(l -> sys.xmLogin("nobody@example.com", "x", (Res) l)).events.toString());
        assertEquals(102, sys.xmGetErrInfo().errCode);
        // a second login while one runs
        Res<Object> second;
        // The second login is issued while the test holds mNativeApi's monitor; the assertion
        // expects it to be refused with 500001 while the first is still running.
        synchronized (sys.mNativeApi) {
            sys.xmLogin("alice@example.com", "alice123", new Res<>());
            second = call(l -> sys.xmLogin("alice@example.com", "alice123", (Res) l));
        }
        assertEquals("[err 500001]", second.events.toString());
        // Both the account and the finished task are awaited, otherwise the following login could
        // meet the still-running guarded task.
        waitFor(() -> sys.xmGetCurAccount() != null && sys.mLoginTask.isDone());
        assertEquals("alice@example.com", sys.xmGetCurAccount().getmUsername());
        try {
            // With alice logged in, a login by another user throws synchronously instead of
            // answering through the listener.
            sys.xmLogin("bob@example.com", "bob12345", new Res<>());
            fail();
        } catch (AnotherUserLoginedException expected) {
        }
        sys.xmLogout();
        // Third-party login with type 11 and an encoded open id; the account it opens holds three
        // cameras.
        assertEquals("[suc]", call(l -> sys.xmLoginThird(11, CredentialEncoder.encode(11, "QQ-OPENID-ALICE"), "qq-token-alice", (Res) l)).events.toString());
        assertEquals(3, ((List) call(l -> sys.xmGetDeviceList((Res) l)).value).size());
        sys.xmLogout();
        assertEquals("[err 102]", call(l -> sys.xmLoginThird(11, CredentialEncoder.encode(11, "QQ-OPENID-ALICE"), "bad-token", (Res) l)).events.toString());
        // the right token with another open id
        assertEquals("[err 102]", call(l -> sys.xmLoginThird(11, CredentialEncoder.encode(11, "QQ-OPENID-X"), "qq-token-alice", (Res) l)).events.toString());
        XmAccount demo = (XmAccount) call(l -> sys.xmLoginDemo((Res) l)).value;
        assertTrue(demo.isDemo());
        assertEquals(XmNetConfigManager.DEMO_USERNAME, demo.getmUsername());
        sys.xmLogout();
        // Without init, xmLogin throws NotInitException synchronously.
        sys.mbInit = false;
        try {
            sys.xmLogin("alice@example.com", "alice123", new Res<>());
            fail();
        } catch (NotInitException expected) {
        }
    }

    /**
     * Filled by the EventBus subscriber below, which is registered only while
     * localLoginAndLogoutPublishTheirEvents runs.
     */
    final List<Integer> javaEvents = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(XmSysEventDistributor.EventInfo info) {
        javaEvents.add(info.eventId);
    }

    @Test
    public void localLoginAndLogoutPublishTheirEvents() {
        // The registration is undone in finally so this test instance does not stay on the default
        // bus.
        EventBus.getDefault().register(this);
        try {
            XmAccount local = (XmAccount) call(l -> sys.xmLocalLogin((Res) l)).value;
            assertTrue(local.isLocal());
            // A local account treats an arbitrary camera id as being on the common server.
            assertTrue(sys.xmCheckDevIsCommonServer(4711));
            sys.xmLogout();
            // Exactly these two ids, in this order, are expected across the local login and the
            // logout.
            assertEquals("[20017, 20018]", javaEvents.toString());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void managerConnectionAndLogoutTellListeners() {
        List<Boolean> heard = new CopyOnWriteArrayList<>();
        // Every connection-state change is recorded in order in heard.
        OnXmMgrConnectStateChangeListener lis = heard::add;
        sys.registerOnMgrConnectChangeListener(lis);
        try {
            // Signing in to the manager before any login fails with ELEVEL_NOLOGIN.
            assertEquals("[err " + XmErrInfo.ELEVEL_NOLOGIN + "]", call(l -> sys.xmMgrSignin(l)).events.toString());
            login("alice@example.com", "alice123");
            assertTrue(sys.xmSetMgrConnect(new XmMgrBaseConnect(sys.xmGetMgrIp())));
            assertEquals("[suc]", call(l -> sys.xmMgrSignin(l)).events.toString());
            assertTrue(sys.isXmMgrConnected());
            assertTrue(sys.xmMgrDisconnect());
            assertFalse(sys.isXmMgrConnected());
            call(l -> sys.xmMgrSignin(l));
            sys.xmLogout();
            assertNull(sys.xmGetCurAccount());
            assertNull(sys.xmFindDevice(1101));
            // Logout clears both the account and the device cache, and the listener heard five
            // changes in this order across the steps above.
            assertEquals("[false, true, false, true, false]", heard.toString());
        } finally {
            sys.unregisterOnMgrConnectChangeListener(lis);
        }
        call(l -> sys.xmLogin("alice@example.com", "alice123", (Res) l));
        call(l -> sys.xmMgrSignin(l));
        // Once the listener is unregistered, a further login and signin add nothing, so the count
        // stays at five.
        assertEquals(5, heard.size());
    }

    @Test
    public void deviceListRefreshLookupOnlineAndNativeEvents() {
        login("alice@example.com", "alice123");
        List<XmDevice> devs = (List<XmDevice>) call(l -> sys.xmGetDeviceList((Res) l)).value;
        assertEquals(3, devs.size());
        assertEquals("Front Door", sys.xmFindDevice(1101).getmName());
        // The camera's name is changed on the cloud side, and the refresh has to bring it into
        // both the returned list and the cache.
        XmSysApi.camera(1101).put("name", "Porch");
        List<XmDevice> fresh = (List<XmDevice>) call(l -> sys.xmRefreshDeviceList((Res) l)).value;
        assertEquals("Porch", fresh.get(0).getmName());
        assertEquals("Porch", sys.xmFindDevice(1101).getmName());
        // a camera taken off the account elsewhere is simply gone from the refreshed list
        XmSysApi.sUser.getJSONArray("cameras").remove(XmSysApi.camera(1201));
        assertEquals(2, ((List) call(l -> sys.xmRefreshDeviceList((Res) l)).value).size());
        // 1101 is reported online and 1102 is refused as not online.
        assertEquals("[suc]", call(l -> sys.xmGetOnlineState(1101, l)).events.toString());
        assertEquals("[err " + XmErrInfo.ELEVEL_DEVNOTONLINE + "]", call(l -> sys.xmGetOnlineState(1102, l)).events.toString());
        // the native layer's add and rename events reach the cache (deletion: sharingAndDeletingDevices)
        XmSysApi.publish(XmSysEvent.EVENT_DEV_ADD, new XmDevice(1451, "E1", "Attic", 0));
        assertEquals("sh", sys.xmFindDevice(1451).getmServerCode());
        // Renaming through the info manager also updates the cached device.
        call(l -> sys.xmGetInfoManager(1101).xmModifyDeviceName("Gate", l));
        assertEquals("Gate", sys.xmFindDevice(1101).getmName());
    }

    @Test
    public void remoteSearchDeliversTheFilesInRange() {
        login("alice@example.com", "alice123");
        call(l -> sys.xmGetDeviceList((Res) l));
        // A search from 00:00 to 23:00 on 1 March returns two files, the first being the 08:00
        // recording.
        List<XmRemoteFile> files = (List<XmRemoteFile>) call(l -> sys.xmGetRemoteDeviceListFromNet(1101, time(1, 0), time(1, 23), (Res) l)).value;
        assertEquals(2, files.size());
        assertEquals("20240301_080000.mp4", files.get(0).getFileName());
        // A start later than the end is refused with ELEVEL_TIMEAREAERROR before anything else is
        // checked.
        assertEquals("[err " + XmErrInfo.ELEVEL_TIMEAREAERROR + "]", call(l -> sys.xmGetRemoteDeviceListFromNet(1101, time(2, 0), time(1, 0), (Res) l)).events.toString());
        assertEquals("[err " + XmErrInfo.ELEVEL_DEVNOTONLINE + "]", call(l -> sys.xmGetRemoteDeviceListFromNet(1102, time(1, 0), time(2, 0), (Res) l)).events.toString());
    }

    @Test
    public void sharingAndDeletingDevices() {
        login("alice@example.com", "alice123");
        call(l -> sys.xmGetDeviceList((Res) l));
        // The share answers with id 5002, the same id that xmDeleteShareDevice later takes to undo
        // it.
        assertEquals(Integer.valueOf(5002), call(l -> sys.xmShareDevice(1102, "B1B2C3D4E5F6", "bob@example.com", (Res) l)).value);
        List<XmSharedUserInfo> users = (List<XmSharedUserInfo>) call(l -> sys.xmGetDeviceSharedUsers(1102, (Res) l)).value;
        assertEquals("bob@example.com", users.get(0).getUsername());
        // bob's list holds the camera as shared to him, until alice unshares it
        sys.xmLogout();
        login("bob@example.com", "bob12345");
        // Bob's list holds the shared camera with owner type 1.
        assertEquals(1, sys.xmFindDevice(1102).getmOwnerType());
        sys.xmLogout();
        login("alice@example.com", "alice123");
        assertEquals("[suc]", call(l -> sys.xmDeleteShareDevice(1102, 5002, l)).events.toString());
        sys.xmLogout();
        login("bob@example.com", "bob12345");
        assertNull(sys.xmFindDevice(1102));
        sys.xmLogout();
        login("alice@example.com", "alice123");
        // Sharing with an unknown user fails with 102.
        assertEquals("[err 102]", call(l -> sys.xmShareDevice(1102, "B1B2C3D4E5F6", "nobody@example.com", (Res) l)).events.toString());
        // a camera shared with alice (owner type 1) is not hers to share or delete
        assertEquals("[err 40002]", call(l -> sys.xmShareDevice(1201, "C1B2C3D4E5F6", "bob@example.com", (Res) l)).events.toString());
        assertEquals("[err 40002]", call(l -> sys.xmDeleteDevice(1201, "C1B2C3D4E5F6", l)).events.toString());
        // Deleting her own camera removes it from the cache, and the next refresh lists two
        // cameras.
        assertEquals("[suc]", call(l -> sys.xmDeleteDevice(1102, "B1B2C3D4E5F6", l)).events.toString());
        assertNull(sys.xmFindDevice(1102));
        assertEquals(2, ((List) call(l -> sys.xmRefreshDeviceList((Res) l)).value).size());
    }

    @Test
    public void versionsAreParsed() {
        login("alice@example.com", "alice123");
        // The version answer is parsed into date, version, kernel string, kernel number and a
        // multi-stream flag.
        XmDeviceVersion v = (XmDeviceVersion) call(l -> sys.xmGetDeviceVersion(1101, (Res) l)).value;
        assertEquals("20240105", v.getCpuVersionFormatStrDate());
        assertEquals("V2.3.1", v.getVersion());
        assertEquals("KER-20231201-080000", v.getKernelVersion());
        assertEquals(3, v.getDevKernelVersion());
        assertTrue(v.isMultiStreamVersion());
        // 1102 answers successfully but without a version, while 1201 fails with 511.
        assertNull(((XmDeviceVersion) call(l -> sys.xmGetDeviceVersion(1102, (Res) l)).value).getVersion());
        assertEquals("[err 511]", call(l -> sys.xmGetDeviceVersion(1201, (Res) l)).events.toString());
        XmAppVersion app = (XmAppVersion) call(l -> sys.xmGetAppVersion((Res) l)).value;
        assertEquals("2.9.9", app.getSupport_app_max());
        assertEquals("1.0.0", app.getSupport_app_min());
    }

    @Test
    public void permissionsAndFeatures() throws Exception {
        login("alice@example.com", "alice123");
        call(l -> sys.xmGetDeviceList((Res) l));
        // Rights are checked per account action and per device: sharing is allowed on the owned
        // 1101 but not on the shared 1201, talking is allowed on 1201, and an unknown id is
        // refused.
        assertTrue(sys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev));
        assertTrue(sys.xmCheckPermisson(XmPermissonAction.Ctrl_Share, 1101));
        assertFalse(sys.xmCheckPermisson(XmPermissonAction.Ctrl_Share, 1201));
        assertTrue(sys.xmCheckPermisson(XmPermissonAction.Ctrl_Talk, 1201));
        assertFalse(sys.xmCheckPermisson(XmPermissonAction.Ctrl_Talk, 9999));
        assertTrue(sys.xmCheckFeature(XmFeatureAction.Feature_perspectGet, 1101));
        assertFalse(sys.xmCheckFeature(XmFeatureAction.Feature_perspectGet, 1102));
        // A device with owner type 2 is added through the event path; talking on it is expected to
        // be refused.
        XmDevice owner2 = new XmDevice(1501, "F1", "Lent", 2);
        XmSysApi.publish(XmSysEvent.EVENT_DEV_ADD, owner2);
        assertFalse(sys.xmCheckPermisson(XmPermissonAction.Ctrl_Talk, 1501));
        sys.xmLogout();
        call(l -> sys.xmLoginDemo((Res) l));
        // A demo account may not add devices.
        assertFalse(sys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev));
    }

    @Test
    public void panoramaParametersFallBackToTheBuiltInOnes() {
        assertEquals(3, sys.queryXmPanoEx().length);
        // assertEquals on arrays compares with Object.equals, that is by identity, so this proves
        // the very array XmSysApi.sPanoExs is returned.
        assertEquals(sys.queryXmPanoEx(), XmSysApi.sPanoExs);
    }

    @Test
    public void initThatFindsAnotherInitDoneGivesThePermitBack() throws Exception {
        // The init started in @Before has to finish first, so it does not hold the permit this
        // test takes.
        waitFor(() -> sys.mInitTask.isDone());
        sys.mbInit = false;
        sys.mInitSem.acquire(); // held as by a running init's lookup
        Res<Object> r = new Res<>();
        // The new init blocks on the semaphore, and the test waits until it is queued before
        // marking init as done and releasing.
        Thread t = new Thread(() -> sys.xmInit(app, "sh", r));
        t.start();
        waitFor(sys.mInitSem::hasQueuedThreads);
        sys.mbInit = true;
        sys.mInitSem.release();
        t.join(10000);
        assertEquals("[suc]", r.events.toString());
        // One permit left shows the init that found init already done gave its permit back; the
        // release afterwards restores it for later tests.
        int left = sys.mInitSem.drainPermits();
        sys.mInitSem.release();
        assertEquals(1, left);
    }

    @Test
    public void aChainOfThreeCheckersAsksEveryLink() {
        AbsXmPermissonChecker head = new XmAccountPermissonChecker();
        // setNextChecker returns the checker it was given, so the chain reads head, a second
        // account checker, then a device checker.
        head.setNextChecker(new XmAccountPermissonChecker()).setNextChecker(new XmDevicePermissonChecker());
        XmAccount user = new XmAccount("alice@example.com", "alice123", 0, 1, 1);
        // Sharing a device with owner type 1 is refused somewhere along the three-link chain.
        assertFalse(head.check(new XmPermission(XmPermissonAction.Ctrl_Share, user, new XmDevice(1201, "C1", "Lent", 1))));
    }

    @Test
    public void connectToACameraOnlyOnTheLanNeedsNoServerSwitch() {
        login("alice@example.com", "alice123");
        call(l -> sys.xmGetDeviceList((Res) l));
        XmDevice lan = new XmDevice(1601, "G1B2C3D4E5F6", "Garage", 0);
        // The camera exists only in the LAN cache, and connecting to it answers success; finally
        // removes it so other tests do not see it.
        sys.mLanCacheDevs.add(lan);
        try {
            assertEquals("[suc]", call(l -> sys.xmConnectToDevServer("CN", 1601, l)).events.toString());
        } finally {
            sys.mLanCacheDevs.remove(lan);
        }
    }
}
