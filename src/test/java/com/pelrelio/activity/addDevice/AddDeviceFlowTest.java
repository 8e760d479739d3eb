/*
 * Drives the add-device screens end to end on Robolectric, after @Before has run the SDK init on
 * server "sh" and a password login. Robolectric does not run started screens by itself, so the
 * test keeps its own stack of ActivityControllers. step() builds each activity the top screen
 * started, destroys screens that called finish(), and hands results back to the callers recorded
 * in callers. settle() repeats step() with short sleeps so SDK callbacks from other threads can
 * land. Each test opens its first screen with open(), then checks the stack, the latest toast and
 * the SDK's device list.
 */
package com.pelrelio.activity.addDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.CloudPeek;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.pelrelio.AppHost;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.addbywifi.AddDeviceSetNetworkActivity;
import com.pelrelio.activity.addDevice.addbywifi.AddDeviceWifiSelectActivity;
import com.pelrelio.activity.addDevice.addbywifi.AddDeviceWithoutTipActivity;
import com.pelrelio.activity.addDevice.addbywired.AddDeviceByWiredTipActivity;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.monitor.LocalDeviceMonitor;
import com.pelrelio.widget.dialog.LoadingDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Adding cameras through the add-device screens, after the app's start and a login as alice on the
 * SDK stand-in, whose waiting cameras are in stubs/xm_cloud.json. The screens run on a small
 * activity stack kept as the phone keeps it: started screens come on top, finished ones leave and
 * hand their result to the screen that asked for it.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceFlowTest {
    /**
     * The SDK singleton, which the app's screens use as well; the test logs it in before each test
     * and out after it.
     */
    final IXmSystem sys = XmSystem.getInstance();
    /**
     * Live screens from bottom to top, and top() is the last entry. Only open() adds entries and
     * only step() removes them.
     */
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Maps each screen started for a result to the screen that started it. An entry leaves when
     * the started screen is destroyed.
     */
    final Map<Activity, Activity> callers = new HashMap<>();

    @Before
    public void startAndLogin() throws Exception {
        // Logging out first means each test begins with no account, whatever an earlier test left
        // behind.
        sys.xmLogout();
        CloudPeek.reset(); // other tests may have bound its waiting cameras
        // the phone is in China, whose server "sh" the SDK is set up for
        shadowOf(AppHost.app().getSystemService(TelephonyManager.class)).setNetworkCountryIso("cn");
        // Callbacks may arrive off the main thread, so a copy-on-write list is used; settle polls
        // it.
        List<Object> got = new CopyOnWriteArrayList<>();
        sys.xmInit(AppHost.app(), "sh", new OnXmSimpleListener() {
            public void onSuc() {
                got.add("init");
            }

            public void onErr(XmErrInfo e) {
                got.add(e);
            }
        });
        settle(() -> !got.isEmpty());
        // Cleared so the next settle waits for the login's answer and not for the init's.
        got.clear();
        sys.xmLogin("alice@example.com", "alice123", listener(got));
        settle(() -> !got.isEmpty());
        // The first callback must be an account. An XmErrInfo fails here, with the whole list
        // printed as the message.
        assertTrue(got.toString(), got.get(0) instanceof XmAccount);
    }

    @After
    public void leave() {
        // Finishing every remaining screen and then calling step() lets step destroy them from the
        // top down, so no screen outlives the test.
        for (ActivityController<? extends Activity> c : stack) {
            c.get().finish();
        }
        step();
        sys.xmLogout();
    }

    @Test
    public void wifiAddsTheWaitingCameraToTheDeviceList() {
        openWifiSearch("HomeNet", "home-pass");
        // An empty stack means the flow finished every screen, including the ensure screen it
        // opened with.
        settle(stack::isEmpty);
        assertEquals("Porch has been added", ShadowToast.getTextOfLatestToast());
        assertTrue(deviceIds().contains(1401));
    }

    @Test
    public void wifiAddOfABoundCameraEndsOnItsMessage() {
        openWifiSearch("Office", "office-pass");
        settle(stack::isEmpty);
        // Either message is accepted. The device count of 3 afterwards shows that no camera was
        // added.
        assertTrue(ShadowToast.getTextOfLatestToast(), Arrays.asList("This camera is already in your list",
                "This camera belongs to another account").contains(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, deviceIds().size());
    }

    @Test
    public void failedSearchEndsOnTheFailureScreenWhoseRetryStartsAgain() {
        openWifiSearch("HomeNet", "wrong-pass");
        // Advances the main looper's clock by the whole search timeout, so the search screen gives
        // up without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AddDeviceConfigSearchActivity.SEARCH_TIMEOUT_MS));
        // Only the failure screen may remain; every earlier screen of the flow must have finished.
        settle(() -> stack.size() == 1);
        assertTrue(top() instanceof AddDeviceConfigFailuredActivity);
        click(R.id.add_device_config_err_tryagain);
        // The retry replaces the failure screen with the Wi-Fi ensure screen, so the stack size
        // stays 1.
        assertEquals(1, stack.size());
        assertTrue(top() instanceof com.pelrelio.activity.addDevice.addbywifi.AddDeviceUserEnsure);
    }

    @Test
    public void backFromTheFailureScreenReturnsItsResult() {
        // Opened directly, so no caller is recorded; the result is read from the shadow instead.
        Activity failured = open(new Intent(AppHost.app(), AddDeviceConfigFailuredActivity.class));
        failured.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(failured.isFinishing());
        // The back key has to finish the screen with result code 1.
        assertEquals(1, shadowOf(failured).getResultCode());
    }

    @Test
    public void leavingTheSearchStopsTheBinder() {
        openWifiSearch("Nowhere", "none");
        // Waits until some thread is running the binder's search runnable, so the back press below
        // has a search to stop.
        settle(() -> binderSearching());
        assertTrue(top() instanceof AddDeviceConfigSearchActivity);
        click(R.id.btn_bar_back);
        assertTrue(top() instanceof AddDeviceUserTipClose);
        assertFalse(loading());
        assertFalse(binderSearching());
    }

    @Test
    public void wifiIsPickedFromTheListAndItsOffStateShown() {
        WifiManager wifi = AppHost.app().getSystemService(WifiManager.class);
        // Four scans, but only two distinct non-empty names, "HomeNet" and "Attic". The list below
        // must show 2 rows, with "Attic" at position 1.
        shadowOf(wifi).setScanResults(Arrays.asList(scan("HomeNet"), scan("Attic"), scan("HomeNet"), scan("")));
        open(new Intent(AppHost.app(), com.pelrelio.activity.addDevice.addbywifi.AddDeviceUserEnsure.class));
        click(R.id.btn_user_sure_next);
        assertEquals("", text(R.id.et_wifi_ssid)); // not on Wi-Fi: no name
        click(R.id.btn_wifi_select);
        ListView list = (ListView) top().findViewById(R.id.wifi_list);
        assertEquals(2, list.getCount());
        // Picking a row must close the list screen. step() then pops it, so the network screen is
        // on top again with the chosen name in its field.
        list.performItemClick(null, 1, 1);
        step();
        assertTrue(top() instanceof AddDeviceSetNetworkActivity);
        assertEquals("Attic", text(R.id.et_wifi_ssid));
        View wifiOff = top().findViewById(R.id.tv_wifi_off);
        // Wi-Fi state broadcasts go through the application. tv_wifi_off must become visible on
        // DISABLED and gone on ENABLED.
        AppHost.app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        settle(() -> wifiOff.getVisibility() == View.VISIBLE);
        AppHost.app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        settle(() -> wifiOff.getVisibility() == View.GONE);
    }

    @Test
    public void wiredCameraFoundOnTheLanIsAdded() {
        open(new Intent(AppHost.app(), AddDeviceByWiredTipActivity.class));
        ListView list = (ListView) top().findViewById(R.id.lan_dev_list);
        settle(() -> list.getCount() == 2);
        // LAN results can arrive in either order, so the Kitchen row's position is found first.
        // Rows read "name  ip", with two spaces between.
        int kitchen = list.getItemAtPosition(0).toString().startsWith("Kitchen") ? 0 : 1;
        assertEquals("Kitchen  192.168.1.64", list.getItemAtPosition(kitchen));
        list.performItemClick(null, kitchen, kitchen);
        settle(stack::isEmpty);
        assertEquals("Kitchen has been added", ShadowToast.getTextOfLatestToast());
        assertTrue(deviceIds().contains(1404));
    }

    @Test
    public void wiredAddInLocalModeListsTheLanWhileTheDeviceListSearchesAndEndsOnATap() throws Exception {
        // Replaces the account login from @Before with a local login, for this test only.
        sys.xmLogout();
        List<Object> got = new CopyOnWriteArrayList<>();
        sys.xmLocalLogin(listener(got));
        settle(() -> !got.isEmpty());
        // Runs its own LAN search alongside the add screen's, which must still list both cameras
        // while this one is running.
        LocalDeviceMonitor monitor = new LocalDeviceMonitor(AppHost.app()); // the local device list's search
        monitor.start();
        settle(() -> monitor.getDevices().size() == 2);
        open(new Intent(AppHost.app(), AddDeviceByWiredTipActivity.class));
        ListView list = (ListView) top().findViewById(R.id.lan_dev_list);
        settle(() -> list.getCount() == 2);
        // Splitting the row on its two-space separator yields the name the toast should carry.
        String name = list.getItemAtPosition(0).toString().split("  ")[0];
        list.performItemClick(null, 0, 0);
        settle(stack::isEmpty);
        assertEquals(name + " has been added", ShadowToast.getTextOfLatestToast());
        // No loading dialog may be left open once the add has ended.
        assertFalse(loading());
        monitor.stop();
    }

    @Test
    public void mustRelocateConfirmReturnsToTheOpenMainScreen() {
        // Saves a country and a server code in the app's preferences before the tip screen opens.
        // With these saved, the screen shows the must-relocate dialog.
        AppHost.app().getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE).edit()
                .putString("keyCountryPolitical", "France").putString("keycountry2servecode", "fr").commit();
        open(new Intent(AppHost.app(), AddDeviceUserTipClose.class));
        step();
        PwInfoDialog relocate = (PwInfoDialog) ShadowDialog.getLatestDialog();
        assertEquals(AppHost.app().getString(R.string.add_device_must_relocate), relocate.mMessageTv.getText().toString());
        relocate.findViewById(R.id.btn_dialog_confirm).performClick();
        // The confirm's start is read from the shadow and never passes through step(), so the main
        // screen is not built.
        Intent main = shadowOf(top()).getNextStartedActivity();
        assertEquals(V2MainActivity.class.getName(), main.getComponent().getClassName());
        // CLEAR_TOP together with SINGLE_TOP brings back a main screen already in the task instead
        // of creating a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags());
    }

    @Test
    public void withoutTipHelpOpensFromBothEnsureScreensAndReturns() {
        // Two ensure classes share a simple name, one in addbywifi and one in this package, and
        // both must open the same help screen.
        for (Class<?> ensure : Arrays.asList(com.pelrelio.activity.addDevice.addbywifi.AddDeviceUserEnsure.class,
                AddDeviceUserEnsure.class)) {
            open(new Intent(AppHost.app(), ensure));
            click(R.id.add_device_ensure_can_not_get_tip);
            assertTrue(top() instanceof AddDeviceWithoutTipActivity);
            assertTrue(text(R.id.tv_add_device_text).startsWith("Hold the camera's reset button"));
            click(R.id.btn_bar_back);
            assertTrue(ensure.isInstance(top()));
            // Finishing the ensure screen and stepping empties the stack before the next round of
            // the loop.
            top().finish();
            step();
        }
    }

    /** Ensure (as the device list's add popup opens it), Wi-Fi name and password, tip, search. */
    private void openWifiSearch(String ssid, String psw) {
        // The first button leads to the network screen; after the fields are filled, two next
        // presses pass through the tip screen to the search.
        open(new Intent(AppHost.app(), com.pelrelio.activity.addDevice.addbywifi.AddDeviceUserEnsure.class));
        click(R.id.btn_user_sure_next);
        ((EditText) top().findViewById(R.id.et_wifi_ssid)).setText(ssid);
        ((EditText) top().findViewById(R.id.et_wifi_psw)).setText(psw);
        click(R.id.btn_set_net_next);
        // The tip screen shows a loading dialog during its location check, so the second press
        // waits until that dialog is gone.
        settle(() -> !loading()); // the tip screen's location check
        click(R.id.btn_set_net_next);
    }

    /**
     * Returns true while any LoadingDialog is still showing. Dismissed dialogs stay in
     * ShadowDialog's list, so isShowing is checked for each.
     */
    private static boolean loading() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LoadingDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every live thread's stack for a frame whose class name ends in
     * XmSearchFromUuidRunnable. This reads whether the binder is searching without any hook into
     * the SDK.
     */
    private boolean binderSearching() {
        for (StackTraceElement[] trace : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : trace) {
                if (e.getClassName().endsWith("XmSearchFromUuidRunnable")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks the SDK for the account's device list and returns the camera ids. An error callback
     * would fail the cast to List.
     */
    private List<Integer> deviceIds() {
        List<Object> got = new CopyOnWriteArrayList<>();
        sys.xmGetDeviceList(listener(got));
        settle(() -> !got.isEmpty());
        List<Integer> ids = new ArrayList<>();
        for (Object d : (List<?>) got.get(0)) {
            ids.add(((XmDevice) d).getmCameraId());
        }
        return ids;
    }

    private static ScanResult scan(String ssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        return r;
    }

    /**
     * Adds either the success value or the error to got, so a settle on !got.isEmpty() ends on
     * both outcomes.
     */
    private static <T> OnXmListener<T> listener(final List<Object> got) {
        return new OnXmListener<T>() {
            public void onSuc(T t) {
                got.add(t);
            }

            public void onErr(XmErrInfo e) {
                got.add(e);
            }
        };
    }

    private Activity top() {
        // Needs a non-empty stack; it throws when no screen is open.
        return stack.get(stack.size() - 1).get();
    }

    private String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    /**
     * step() runs after every click, so any screen the click starts or finishes is applied before
     * the next lookup.
     */
    private void click(int id) {
        top().findViewById(id).performClick();
        step();
    }

    private Activity open(Intent intent) {
        // setup() runs create, start and resume, so the screen is laid out and ready for clicks as
        // soon as open returns.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(intent), intent).setup();
        stack.add(c);
        return c.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A missing class fails the test as an assertion, not as a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, then starts and ends screens, until nothing is left to do. */
    private void step() {
        // Idles the main looper first, so work posted by the last action runs before started or
        // finished screens are read.
        shadowOf(Looper.getMainLooper()).idle();
        boolean changed = true;
        while (changed) {
            changed = false;
            // Only the top screen is asked, because it ran the last action. The requestCode check
            // below tells starts for a result apart from plain starts.
            ShadowActivity.IntentForResult next = stack.isEmpty() ? null : shadowOf(top()).getNextStartedActivityForResult();
            if (next != null) {
                Activity caller = top();
                Activity started = open(next.intent);
                // Only a start for a result gets a caller entry, since a plain start returns
                // nothing.
                if (next.requestCode >= 0) {
                    callers.put(started, caller);
                }
                changed = true;
            }
            // Searches from the top down and stops at the first finishing screen. So each round
            // applies one change and the loop checks everything again.
            for (int i = stack.size() - 1; i >= 0 && !changed; i--) {
                Activity a = stack.get(i).get();
                if (a.isFinishing()) {
                    // Pause, stop and destroy run in the order the system tears down a screen.
                    stack.remove(i).pause().stop().destroy();
                    Activity caller = callers.remove(a);
                    // A caller that is itself finishing gets no result; a later round removes it.
                    if (caller != null && !caller.isFinishing()) {
                        // For example, the failure screen finishing with code 1 delivers 1, with
                        // its result intent, to the caller's onActivityResult.
                        shadowOf(caller).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    }
                    changed = true;
                }
            }
            // Idling again lets work posted by the new top screen or the caller run. The loop ends
            // on a round that changes nothing.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Steps until done says so, for at most 10 s while background work goes on. */
    private void settle(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            step();
            if (done.getAsBoolean()) {
                return;
            }
            // Fails the test once 10 s have passed. The 20 ms sleep gives background threads time
            // between steps.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
