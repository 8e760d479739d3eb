/*
 * Drives the device tab of V2MainActivity under Robolectric against the SDK's cloud data, reset
 * through MainScreens. Each test logs in through open() or localLogin() and waits for the camera
 * rows. It then acts through taps, swipes, dialogs and the screens the tab starts, checking list
 * rows, toasts, started intents and SDK state. After each test the activity is destroyed and the
 * account logged out.
 */
package com.pelrelio.activity.main;

import static com.pelrelio.activity.main.MainScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.pelrelio.AppHost;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.addbywifi.AddDeviceUserEnsure;
import com.pelrelio.activity.addDevice.addbywired.AddDeviceByWiredTipActivity;
import com.pelrelio.activity.device.DeviceSettingActivity;
import com.pelrelio.activity.device.ShareDeviceActivity;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.CameraItem;
import com.pelrelio.widget.pullSwipeMenuListview.PullToRefreshSwipeMenuListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The device tab of the main screen: the list, its banner, play, settings, share, unbind, the
 * local account's LAN list and the share guide.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    /**
     * Set by open() or a test, so close() can destroy whichever screen was launched.
     */
    private ActivityController<V2MainActivity> main;

    @After
    public void close() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        sys().xmLogout();
    }

    /**
     * Keeps the controller in the field so close() tears it down.
     */
    private ActivityController<V2MainActivity> open(String user, String password) throws Exception {
        main = login(user, password);
        return main;
    }

    private PullToRefreshSwipeMenuListView list() {
        return main.get().findViewById(R.id.device_list);
    }

    private View row(int i) {
        ListView list = list();
        // Children exist only for visible rows, so an adapter position becomes a child index by
        // subtracting the first visible position. For example, position 2 with position 0 first
        // visible is child 2.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private String rowText(int i, int id) {
        return ((TextView) row(i).findViewById(id)).getText().toString();
    }

    private void waitForRows(int count) throws Exception {
        // Rows alone are not enough: the first row must also read Online, so the camera states
        // have arrived before any test reads them.
        settle(() -> list().getAdapter() != null && list().getAdapter().getCount() == count && list().getChildCount() == count
                && "Online".equals(rowText(0, R.id.tv_dev_state)));
    }

    private String banner() {
        View tip = main.get().findViewById(R.id.rl_netormgr_tip);
        // Null stands for a hidden banner, so one helper lets tests assert both the banner's text
        // and its absence.
        return tip.getVisibility() == View.VISIBLE
                ? ((TextView) main.get().findViewById(R.id.tv_netormgr_tip)).getText().toString() : null;
    }

    private void menu(int row, int index) throws Exception {
        // A left swipe of 150 px on the row brings up its popup menu. The test then calls the
        // menu's item listener directly with the chosen item, rather than tapping a rendered menu.
        swipe(list(), row, -150, 0);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(index));
        settle(() -> true);
    }

    /** What the framework tells the list's observers after a scroll. */
    private void scrolled() {
        // The ViewTreeObserver method is called through reflection. The main looper then runs 200
        // ms ahead, so work posted with a delay of up to 200 ms gets run.
        ReflectionHelpers.callInstanceMethod(list().getViewTreeObserver(), "dispatchOnScrollChanged");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void listsTheAccountsCamerasWithOnlineStateAndHidesTheBannerOnceConnected() throws Exception {
        open("alice@example.com", "alice123");
        waitForRows(3);
        assertEquals("Front Door", rowText(0, R.id.tv_dev_name));
        assertEquals("Garage", rowText(1, R.id.tv_dev_name));
        // Row 1 is the offline camera. Rows 0 and 2 are checked for the share button: visible on
        // the account's own camera, invisible on the shared one.
        assertEquals("Offline", rowText(1, R.id.tv_dev_state));
        assertEquals("Shared Hall", rowText(2, R.id.tv_dev_name));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.dev_share).getVisibility());
        assertEquals(View.INVISIBLE, row(2).findViewById(R.id.dev_share).getVisibility());
        assertNull(banner());
        assertEquals(View.GONE, main.get().findViewById(R.id.lay_camera_none).getVisibility());
    }

    @Test
    public void pullToRefreshFetchesTheCamerasAgainAndReconnects() throws Exception {
        open("alice@example.com", "alice123");
        waitForRows(3);
        // Dropping the manager connection alone brings up the reconnecting banner while the list
        // stays.
        sys().xmMgrDisconnect();
        settle(() -> true);
        assertEquals("Disconnected from the server, reconnecting…", banner());
        // Changes the cloud's data behind the app's back, so only a real refetch can turn row 1
        // Online.
        cloudCamera(1102).put("online", true);
        // A downward drag of 150 px from row 0 triggers pull-to-refresh.
        swipe(list(), 0, 0, 150);
        settle(() -> "Online".equals(rowText(1, R.id.tv_dev_state)) && banner() == null);
        assertEquals("Online", rowText(1, R.id.tv_dev_state));
        assertNull(banner());
    }

    @Test
    public void bannerTellsOfNoNetworkAndGoesWhenTheNetworkReturns() throws Exception {
        open("alice@example.com", "alice123");
        waitForRows(3);
        // With no wifi, no mobile and the connectivity broadcast sent, the banner shows and the
        // manager connection is dropped. Restoring wifi with another broadcast reconnects it.
        network(false, false, true);
        settle(() -> true);
        assertEquals("Your phone has no network connection", banner());
        assertFalse(sys().isXmMgrConnected());
        network(true, false, true);
        settle(() -> banner() == null);
        assertNull(banner());
        assertTrue(sys().isXmMgrConnected());
    }

    @Test
    public void unbindAsksFirstThenTheListLosesTheCamera() throws Exception {
        // This account owns only camera 1301, so unbinding it empties the list.
        open("bob@example.com", "bob12345");
        waitForRows(1);
        row(0).findViewById(R.id.tv_dev_unbind).performClick();
        assertTrue(shows(dialog().getWindow().getDecorView(), "This camera will be unbound from your account"));
        press("Cancel");
        settle(() -> true);
        // After Cancel the SDK still knows the camera.
        assertNotNull(sys().xmFindDevice(1301));
        assertEquals(1, list().getAdapter().getCount());

        row(0).findViewById(R.id.tv_dev_unbind).performClick();
        press("OK");
        // Confirming removes the camera from the SDK and the list; the empty layout and the add
        // guide replace the list.
        settle(() -> list().getAdapter().getCount() == 0);
        assertNull(sys().xmFindDevice(1301));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.lay_camera_none).getVisibility());
        assertEquals(View.GONE, list().getVisibility());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.iv_guide).getVisibility());
    }

    @Test
    public void swipeMenuSharesAnOwnCameraAndTheShareScreenAddsAndRemovesUsers() throws Exception {
        open("alice@example.com", "alice123");
        waitForRows(3);
        // Item 0 of row 0's menu is share. The intent carries the camera id and uuid that the
        // share screen needs.
        menu(0, 0);
        Intent intent = started(ShareDeviceActivity.class);
        assertEquals(1101, intent.getIntExtra("cameraid", 0));
        assertEquals("A1B2C3D4E5F6", intent.getStringExtra("uuid"));

        // The share screen is built from that same intent and loads its shared users
        // asynchronously, so the test waits for the one existing user.
        ShareDeviceActivity share = Robolectric.buildActivity(ShareDeviceActivity.class, intent).setup().get();
        ListView users = share.findViewById(R.id.lv_shared_users);
        settle(() -> users.getAdapter().getCount() == 1);
        assertEquals("bob@example.com", users.getAdapter().getItem(0));

        ((EditText) share.findViewById(R.id.et_share_user)).setText("nobody@example.com");
        // Sharing with an address the cloud does not know ends in an error toast. Only its prefix
        // is checked, since the error code follows it.
        share.findViewById(R.id.btn_share).performClick();
        settle(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed (error"));

        // Tapping a user asks for confirmation: Cancel keeps the user and OK removes them. The
        // same address is then shared again and reappears.
        users.performItemClick(null, 0, 0);
        press("Cancel");
        settle(() -> true);
        assertEquals(1, users.getAdapter().getCount());
        users.performItemClick(null, 0, 0);
        press("OK");
        settle(() -> users.getAdapter().getCount() == 0);
        assertEquals(0, users.getAdapter().getCount());

        ((EditText) share.findViewById(R.id.et_share_user)).setText("bob@example.com");
        share.findViewById(R.id.btn_share).performClick();
        settle(() -> users.getAdapter().getCount() == 1);
        assertEquals("bob@example.com", users.getAdapter().getItem(0));
    }

    @Test
    public void settingsScreenShowsTheFirmwareAndRenamesTheCamera() throws Exception {
        open("alice@example.com", "alice123");
        waitForRows(3);
        // The setting button sends the camera id both as an int and inside the serialized
        // CameraItem.
        row(0).findViewById(R.id.tv_dev_setting).performClick();
        Intent intent = started(DeviceSettingActivity.class);
        assertEquals(1101, intent.getIntExtra("device_camera_id", 0));
        assertEquals(1101, ((CameraItem) intent.getSerializableExtra("DEVICE_INFO")).getDevice().getmCameraId());

        DeviceSettingActivity settings = Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup().get();
        TextView version = settings.findViewById(R.id.tv_dev_version);
        // The firmware version arrives asynchronously, so the test first waits for any text.
        settle(() -> version.getText().length() > 0);
        assertEquals("Firmware: V2.3.1", version.getText().toString());
        EditText name = settings.findViewById(R.id.et_dev_name);
        assertEquals("Front Door", name.getText().toString());
        name.setText("Porch");
        // Renaming updates the SDK's device and shows a toast. The new name also reaches the list
        // in the still-running main screen.
        settings.findViewById(R.id.btn_rename).performClick();
        settle(() -> "Porch".equals(rowText(0, R.id.tv_dev_name)));
        assertEquals("Porch", sys().xmFindDevice(1101).getmName());
        assertEquals("Renamed", ShadowToast.getTextOfLatestToast());
        assertEquals("Porch", rowText(0, R.id.tv_dev_name));
    }

    @Test
    public void settingsAndShareAreRefusedForAnOfflineOrSharedCamera() throws Exception {
        open("alice@example.com", "alice123");
        waitForRows(3);
        // Row 1 is offline and row 2 is shared. Settings on the offline row, menu item 1 on the
        // offline row and share on the shared row each end in a toast.
        row(1).findViewById(R.id.tv_dev_setting).performClick();
        assertEquals("The camera is offline", ShadowToast.getTextOfLatestToast());
        menu(1, 1);
        assertEquals("The camera is offline", ShadowToast.getTextOfLatestToast());
        menu(2, 0);
        assertEquals("You do not have this permission", ShadowToast.getTextOfLatestToast());
        // Null here means none of these taps started an activity.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void tappingACameraPlaysItOrTellsWhyNot() throws Exception {
        open("alice@example.com", "alice123");
        waitForRows(3);
        // On wifi, tapping an online camera goes straight to the player with its camera id.
        row(0).performClick();
        assertEquals(1101, started(V2DevicePlayActivity.class).getIntExtra("ID", 0));

        row(1).performClick();
        assertEquals("The camera is offline", ShadowToast.getTextOfLatestToast());

        // With only mobile data active, playing first asks, and Continue playing starts the
        // player.
        network(false, true, true);
        settle(() -> true);
        row(0).performClick();
        assertTrue(shows(dialog().getWindow().getDecorView(), "You are on mobile data. Continue playing?"));
        press("Continue playing");
        assertEquals(1101, started(V2DevicePlayActivity.class).getIntExtra("ID", 0));

        // With no network the tap ends in a dialog instead of the player.
        network(false, false, true);
        settle(() -> true);
        row(0).performClick();
        assertTrue(shows(dialog().getWindow().getDecorView(), "No network: the camera cannot be played"));
    }

    @Test
    public void aCameraOnAnotherServerAsksToLogInAgainWhichLogsOut() throws Exception {
        open("alice@example.com", "alice123");
        waitForRows(3);
        // An array lets the anonymous listener hand back its result. It stays null until either
        // callback runs, and an error writes "err", so the wait ends in both cases.
        final String[] relocated = {null};
        sys().xmReLocateCountry("FR", new OnXmListener<String>() {
            public void onSuc(String serverCode) { relocated[0] = serverCode; }
            public void onErr(XmErrInfo err) { relocated[0] = "err"; }
        });
        settle(() -> relocated[0] != null);
        assertEquals("fr", relocated[0]);
        // After the account is relocated to FR, the camera counts as being on another server, so
        // tapping it asks to log in again.
        row(0).performClick();
        assertTrue(shows(dialog().getWindow().getDecorView(), "This camera is on another server region. Log in again to watch it."));
        press("Cancel");
        assertNotNull(sys().xmGetCurAccount());

        row(0).performClick();
        // Log in again starts the login screen, clears the current account and finishes the main
        // screen.
        press("Log in again");
        started(LoginActivity.class);
        assertNull(sys().xmGetCurAccount());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void localAccountListsLanCamerasAndTheAddPopupOpensItsScreens() throws Exception {
        // A local account lists LAN cameras whose count is not fixed, so the wait only needs at
        // least one laid-out row.
        main = localLogin();
        settle(() -> list().getAdapter() != null && list().getAdapter().getCount() > 0 && list().getChildCount() > 0);
        assertEquals("Online", rowText(0, R.id.tv_dev_state));
        // Unbind is hidden on a local camera's row.
        assertEquals(View.GONE, row(0).findViewById(R.id.tv_dev_unbind).getVisibility());

        main.get().findViewById(R.id.v2_tv_addlayout).performClick();
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The second click reuses the popup reference from the first, so the test relies on the
        // add layout showing that same PopupWindow again. Each choice starts its screen, and the
        // popup is dismissed afterwards.
        popup.getContentView().findViewById(R.id.rv_wifi).performClick();
        started(AddDeviceUserEnsure.class);
        main.get().findViewById(R.id.v2_tv_addlayout).performClick();
        popup.getContentView().findViewById(R.id.rv_wired).performClick();
        started(AddDeviceByWiredTipActivity.class);
        assertFalse(popup.isShowing());
    }

    @Test
    public void shareGuideShowsOnceOverTheFirstShareableCamera() throws Exception {
        open("alice@example.com", "alice123");
        waitForRows(3);
        View root = main.get().findViewById(R.id.main_root_container);
        // A scroll is what makes the list check for the guide; showing the guide also stores
        // sp_key_device_guide.
        scrolled();
        assertTrue(shows(root, "▲ Swipe a camera to the left to share it"));
        assertTrue(main.get().getSharedPreferences(BaseActivity.SP_NAME, Context.MODE_PRIVATE)
                .getBoolean("sp_key_device_guide", false));

        // The overlay is the root's second child. Clicking it hides the guide, and a later scroll
        // does not bring it back.
        View overlay = ((android.view.ViewGroup) root).getChildAt(1);
        overlay.performClick();
        assertFalse(shows(root, "▲ Swipe a camera to the left to share it"));
        scrolled();
        assertFalse(shows(root, "▲ Swipe a camera to the left to share it"));
    }
}
