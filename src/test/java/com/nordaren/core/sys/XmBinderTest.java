/*
 * Each test logs alice in on a reset cloud, clears the device filter and installs a bind listener
 * that records every callback as a string in heard. Tests then start a bind mode and wait for the
 * strings they expect. After each test, bind work and any LAN search are stopped before logout.
 * The last three tests cover LAN search listeners and stopping a UUID search from inside its own
 * callback.
 */
package com.nordaren.core.sys;

import static com.nordaren.core.sys.XmSystemTest.call;
import static com.nordaren.core.sys.XmSystemTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLinkType;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmBindListener;
import com.nordaren.core.sysInterface.OnXmListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Adding cameras and the LAN search, through XmSystem after a login on the SDK stand-in, whose
 * waiting cameras are in stubs/xm_cloud.json.
 */
@RunWith(RobolectricTestRunner.class)
public class XmBinderTest {
    IXmSystem sys;
    IXmBinderManager mgr;
    Context ctx = RuntimeEnvironment.getApplication();
    /** what the bind listener heard, as "success:uuid", "self:id", "other:id" or "err:id:code" */
    final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void login() {
        CloudPeek.reset();
        sys = XmSystem.getInstance();
        call(l -> sys.xmInit(ctx, "sh", l));
        assertEquals("[suc]", call(l -> sys.xmLogin("alice@example.com", "alice123", (XmSystemTest.Res) l)).events.toString());
        mgr = sys.xmGetBinderManager();
        // A null filter lets every found camera through; one test sets its own.
        mgr.setDeviceFilter(null);
        mgr.setOnBindListener(new OnXmBindListener() {
            public void addedSuccess(XmDevice d) {
                heard.add("success:" + d.getmUuid());
            }

            public void addedBySelf(String id, XmDevice d) {
                heard.add("self:" + id);
            }

            public void addedByOther(String id, XmDevice d) {
                heard.add("other:" + id);
            }

            public void addErr(String id, XmErrInfo e) {
                heard.add("err:" + id + ":" + e.errCode);
            }
        });
    }

    @After
    public void logout() {
        // Stops binding and the LAN search before logout, so their threads cannot call into the
        // next test.
        mgr.exitAllWork();
        sys.xmGetExtraBinderManager().xmEndSearchDev();
        sys.xmLogout();
    }

    @Test
    public void wifiBindsTheWaitingCameraIntoTheDeviceList() {
        // The form without a link type: E1B2C3D4E5F6 should bind and then appear in the device
        // list as camera 1401.
        mgr.beginWork(ctx, "HomeNet", "home-pass");
        waitFor(() -> heard.contains("success:E1B2C3D4E5F6"));
        List<XmDevice> list = (List<XmDevice>) call(l -> sys.xmGetDeviceList((XmSystemTest.Res) l)).value;
        assertTrue(list.stream().anyMatch(d -> d.getmCameraId() == 1401));
    }

    @Test
    public void wifiWithoutLoginReportsIt() {
        // After logout the error 5000010 arrives with an empty id, and heard is read without
        // waiting, so it is reported synchronously.
        sys.xmLogout();
        mgr.beginWork(ctx, "HomeNet", "home-pass", XmLinkType.SmartLink);
        assertEquals("[err::5000010]", heard.toString());
    }

    @Test
    public void camerasBoundAlreadyAreReportedNotBound() {
        mgr.beginWork(ctx, "Office", "office-pass", XmLinkType.SmartLink);
        // One camera on Office is already bound to this account and one to another, so exactly two
        // reports arrive and neither is a success.
        waitFor(() -> heard.contains("self:A1B2C3D4E5F6") && heard.contains("other:D1B2C3D4E5F6"));
        assertEquals(2, heard.size());
    }

    @Test
    public void lanAndTwoKeysBindTheirCameras() {
        mgr.beginLanWork(ctx, "F1B2C3D4E5F6", "192.168.1.99");
        waitFor(() -> heard.contains("err:F1B2C3D4E5F6:500004"));
        mgr.beginLanWork(ctx, "F1B2C3D4E5F6", "192.168.1.64");
        waitFor(() -> heard.contains("success:F1B2C3D4E5F6"));
        mgr.beginBoYunWork(ctx, "BY01", "7K3Q");
        waitFor(() -> heard.contains("success:F2B2C3D4E5F6"));
    }

    @Test
    public void restartReplacesTheRunPauseHoldsItAndStopResetsTheHandledList() {
        // The second beginBoYunWork replaces the NO/KEY run. While paused, 2.5 seconds of real and
        // looper time pass with nothing heard; after continueWork the BY02 camera F3B2C3D4E5F6
        // binds.
        mgr.beginBoYunWork(ctx, "NO", "KEY");
        mgr.beginBoYunWork(ctx, "BY02", "9M4R");
        mgr.pauseWork();
        idleFor(2500);
        assertTrue(heard.isEmpty());
        mgr.continueWork();
        waitFor(() -> heard.contains("success:F3B2C3D4E5F6"));
        mgr.exitAllWork();
        assertTrue(((XmBinderManager) mgr).mPerformSucList.isEmpty());
    }

    @Test
    public void filteredCameraIsSkippedAndOneFoundDuringABindIsBoundLater() {
        List<String> asked = new CopyOnWriteArrayList<>();
        // The filter records each id it is asked about and returns true only for E3B2C3D4E5F6,
        // because add itself returns true.
        mgr.setDeviceFilter(id -> asked.add(id) && id.equals("E3B2C3D4E5F6"));
        mgr.beginWork(ctx, "Attic", "attic-pass", XmLinkType.SmartLink);
        waitFor(() -> heard.contains("success:E2B2C3D4E5F6") && asked.contains("E3B2C3D4E5F6"));
        // heard holds only the E2 success, so the E3 camera that the filter was asked about never
        // bound.
        mgr.exitAllWork();
        assertEquals("[success:E2B2C3D4E5F6]", heard.toString());

        mgr.setDeviceFilter(null);
        XmBinderManager bm = (XmBinderManager) mgr;
        // F5 is reported while F4 may still be binding, then reported again after F4 succeeds; the
        // test waits for F5 to bind.
        bm.performBindByNoBodyDev("F4B2C3D4E5F6", "F4B2C3D4E5F6");
        bm.performBindByNoBodyDev("F5B2C3D4E5F6", "F5B2C3D4E5F6");
        waitFor(() -> heard.contains("success:F4B2C3D4E5F6"));
        bm.performBindByNoBodyDev("F5B2C3D4E5F6", "F5B2C3D4E5F6");
        waitFor(() -> heard.contains("success:F5B2C3D4E5F6"));
    }

    @Test
    public void lanSearchReachesEachListenerAndTheSystemAndSearchesAgainOnceEnded() {
        IXmExtraBinderManager ex = sys.xmGetExtraBinderManager();
        List<XmDevice> one = new CopyOnWriteArrayList<>(), two = new CopyOnWriteArrayList<>();
        IXmOnLanSearchDevListener l1 = new IXmOnLanSearchDevListener() {
            public void onSearchedLanDev(XmDevice d) {
                one.add(d);
            }
        };
        ex.xmAddLanSearchListener(l1);
        ex.xmAddLanSearchListener(new IXmOnLanSearchDevListener() {
            public void onSearchedLanDev(XmDevice d) {
                two.add(d);
            }
        });
        assertTrue(ex.xmBeginSearchDevInLan(ctx));
        // Both listeners have to receive F6B2C3D4E5F6, which has type 2, and the system then knows
        // camera 1409.
        waitFor(() -> lobby(one) != null && lobby(two) != null);
        assertEquals(2, lobby(one).getmDevType());
        assertTrue(ex.xmIsLanSearching());
        assertNotNull(sys.xmFindDevice(1409));

        // Eleven seconds of main looper time end the search by themselves. A new search then
        // starts and delivers more devices, and ending still works after l1 is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(ex.xmIsLanSearching());
        int before = one.size();
        assertTrue(ex.xmBeginSearchDevInLan(ctx));
        waitFor(() -> one.size() > before);
        ex.xmRemoveLanSearchListener(l1);
        assertTrue(ex.xmEndSearchDev());
        assertFalse(ex.xmIsLanSearching());
    }

    static XmDevice lobby(List<XmDevice> devs) {
        for (XmDevice d : devs) {
            if ("F6B2C3D4E5F6".equals(d.getmUuid())) {
                return d;
            }
        }
        return null;
    }

    /**
     * Advances real time and the main looper together in 20 ms steps, so background threads and
     * posted main-thread work both get to run.
     */
    static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    @Test
    public void lanListenerAddedFromAnotherThreadDuringADispatchLeavesItWhole() {
        IXmExtraBinderManager ex = sys.xmGetExtraBinderManager();
        IXmOnLanSearchDevListener second = new IXmOnLanSearchDevListener() {
        };
        List<XmDevice> heard = new CopyOnWriteArrayList<>();
        IXmOnLanSearchDevListener first = new IXmOnLanSearchDevListener() {
            public void onSearchedLanDev(XmDevice d) {
                heard.add(d);
                if (!"F1B2C3D4E5F6".equals(d.getmUuid())) {
                    return;
                }
                // On F1B2C3D4E5F6 the first listener adds the second from a new thread while the
                // dispatch is still running.
                Thread t = new Thread(() -> ex.xmAddLanSearchListener(second));
                t.start();
                // Stops waiting once the adder is BLOCKED, that is waiting for a monitor lock, or
                // has ended, after at most 1000 rounds of 10 ms.
                for (int i = 0; i < 1000 && t.getState() != Thread.State.BLOCKED && t.isAlive(); i++) {
                    sleep(10);
                }
            }
        };
        ex.xmAddLanSearchListener(first);
        assertTrue(ex.xmBeginSearchDevInLan(ctx));
        // Reaching F6B2C3D4E5F6 shows that the search kept delivering after the concurrent add.
        waitFor(() -> lobby(heard) != null);
        ex.xmRemoveLanSearchListener(first);
        ex.xmRemoveLanSearchListener(second);
    }

    @Test
    public void searchStoppedFromItsOwnListenerEnds() {
        // Drives the binder directly. The NO/KEY pair is expected to end in onErr, and the
        // listener stops the search inside that callback.
        XmBinder binder = (XmBinder) ((XmBinderManager) mgr).binder;
        List<String> got = new CopyOnWriteArrayList<>();
        assertTrue(binder.xmStartGetUuidByKEY("NO", "KEY", new OnXmListener<String>() {
            public void onErr(XmErrInfo e) {
                binder.xmExitGetUuidBySsid();
                got.add("stopped");
            }

            public void onSuc(String uuid) {
            }
        }));
        waitFor(() -> got.contains("stopped"));
        // A second stop, and exactly one recorded entry, show that the search ended and did not
        // report again.
        binder.xmExitGetUuidBySsid();
        assertEquals(1, got.size());
    }
}
