/*
 * Static helpers for the main-screen tests. They reset the SDK's cloud data and monitors, log an
 * account in, launch V2MainActivity, and wait on asynchronous work through settle(). They also set
 * network state, find and press dialog buttons, search view trees for text, edit the cloud's
 * camera data directly and synthesize list swipes. freshCloud runs inside each login helper, and
 * launch must come after a login, since the main screen is built from the intent the app starts.
 */
package com.pelrelio.activity.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSysApi;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.pelrelio.AppHost;
import com.pelrelio.media.MonitorRegistry;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The main screen as the app reaches it: a fresh cloud stand-in, the SDK initialised and an account
 * logged in, then the launcher's login screen, which forwards a logged-in account to V2MainActivity.
 */
class MainScreens {
    /**
     * Every helper and test reaches the SDK through this one instance.
     */
    static IXmSystem sys() {
        return XmSystem.getInstance();
    }

    static void freshCloud() throws Exception {
        // Logs out first so no account from an earlier test survives the reset.
        sys().xmLogout();
        // Clears the static sCloud field reflectively before constructing XmSysApi again, so
        // changes an earlier test made to the cloud data, for example through cloudCamera, are not
        // reused.
        Field cloud = XmSysApi.class.getDeclaredField("sCloud");
        cloud.setAccessible(true);
        cloud.set(null, null);
        new XmSysApi();
        // Drops the device and media monitors and resets the static share-guide flag; both are
        // static, so they outlive a single test.
        MonitorRegistry.remove("TAG_DEV_MONITOR");
        MonitorRegistry.remove("TAG_Media_MONITOR");
        V2DeviceListFragment.guideShown = false;
        // Wifi up, mobile down, no broadcast: the baseline every test starts from.
        network(true, false, false);
        // Init runs only when the singleton is not yet initialised, then the helper waits for it
        // to finish.
        if (!sys().isInited()) {
            sys().xmInit(AppHost.app(), "sh", null);
            settle(() -> sys().isInited());
        }
    }

    static ActivityController<V2MainActivity> login(String user, String password) throws Exception {
        signIn(user, password);
        return launch();
    }

    static void signIn(String user, String password) throws Exception {
        freshCloud();
        // Logged fails the test on a login error; success is seen by polling for the current
        // account.
        sys().xmAmazonLogin(user, password, "0", 0, new Logged());
        settle(() -> sys().xmGetCurAccount() != null);
    }

    static ActivityController<V2MainActivity> localLogin() throws Exception {
        freshCloud();
        // Unlike signIn, nothing here waits for the account; launch() follows directly.
        sys().xmLocalLogin(new Logged());
        return launch();
    }

    static ActivityController<V2MainActivity> launch() throws Exception {
        // The launcher's login screen forwards a logged-in account, so the main screen is built
        // from the intent it started.
        AppHost.launch();
        ActivityController<V2MainActivity> main = Robolectric.buildActivity(V2MainActivity.class,
                started(V2MainActivity.class)).setup();
        // The condition is never met, so this lets the fresh screen run out the full 300 ms limit.
        settle(() -> false, 300);
        return main;
    }

    /** The next activity the app started, skipping others. */
    static Intent started(Class<? extends Activity> cls) throws Exception {
        Intent[] found = new Intent[1];
        // Each poll takes the next started intent and drops it unless it names cls, so intents of
        // other activities ahead of it are consumed. The array carries the match out of the
        // lambda.
        settle(() -> {
            Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
            if (intent != null && intent.getComponent().getClassName().equals(cls.getName())) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void settle(BooleanSupplier done) throws Exception {
        // Five seconds by default.
        settle(done, 5000);
    }

    static void settle(BooleanSupplier done, long ms) throws Exception {
        AppHost.settle(ms, done);
    }

    /** Sets the phone's networks and tells the app, as the system does. */
    static void network(boolean wifi, boolean mobile, boolean broadcast) {
        ConnectivityManager cm = AppHost.app().getSystemService(ConnectivityManager.class);
        NetworkInfo w = info(ConnectivityManager.TYPE_WIFI, wifi);
        NetworkInfo m = info(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
        // Wifi wins over mobile as the active network; with neither up there is no active network.
        // network(false, true, true) therefore leaves mobile data active.
        shadowOf(cm).setActiveNetworkInfo(wifi ? w : mobile ? m : null);
        if (broadcast) {
            // The broadcast is optional, so freshCloud can set the baseline quietly.
            AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private static NetworkInfo info(int type, boolean up) {
        // Both the detailed and the plain state follow up; the info is always marked available,
        // with subtype 0.
        return ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** The shown dialog, or null. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog counts as none, so press() needs a dialog still on screen;
        // with none, dialog() is null and the call throws.
        return d != null && d.isShowing() ? d : null;
    }

    /** Clicks the button with this text in the shown dialog. */
    static void press(String text) {
        click(dialog().getWindow().getDecorView(), text);
    }

    static boolean click(View v, String text) {
        // Searches depth-first: the first Button whose text matches is clicked and the search
        // stops. contentEquals compares against any CharSequence, styled or not.
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            v.performClick();
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a shown view under v reads text. */
    static boolean shows(View v, String text) {
        // A view that is not shown hides its whole subtree, so text under a gone or invisible
        // ancestor never counts.
        if (!v.isShown()) {
            return false;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A camera in the cloud stand-in's data, to change it behind the app's back. */
    static JSONObject cloudCamera(int cameraId) throws Exception {
        Field cloud = XmSysApi.class.getDeclaredField("sCloud");
        cloud.setAccessible(true);
        // Walks every account's cameras and returns the camera's own JSONObject, so puts on it
        // change the cloud data in place. An unknown id fails the test.
        JSONArray accounts = ((JSONObject) cloud.get(null)).getJSONArray("accounts");
        for (int i = 0; i < accounts.size(); i++) {
            JSONArray cameras = accounts.getJSONObject(i).getJSONArray("cameras");
            for (int j = 0; j < cameras.size(); j++) {
                if (cameras.getJSONObject(j).getIntValue("cameraId") == cameraId) {
                    return cameras.getJSONObject(j);
                }
            }
        }
        throw new AssertionError("no camera " + cameraId);
    }

    /** A finger moving by dx, dy from the middle of the list's row. */
    static void swipe(ListView list, int row, float dx, float dy) {
        View child = list.getChildAt(row - list.getFirstVisiblePosition());
        // Starts at the list's horizontal middle and the row's vertical middle.
        float x = list.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // One move goes halfway at 50 ms and the lift lands at the full offset at 100 ms. For
        // example, a dx of -150 passes x - 75 and ends at x - 150.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * Login callback for the helpers: success does nothing because callers poll for the account,
     * and an error fails the test with the SDK's error info.
     */
    static class Logged implements OnXmListener<XmAccount> {
        @Override
        public void onSuc(XmAccount account) {
        }

        @Override
        public void onErr(XmErrInfo errInfo) {
            throw new AssertionError("login: " + errInfo);
        }
    }
}
