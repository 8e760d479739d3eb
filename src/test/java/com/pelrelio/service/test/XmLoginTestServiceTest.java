/*
 * Checks that XmLoginTestService binds a remote test controller only after a delay, and that it
 * relays the remote's login and logout calls to the callbacks set on its binder. The test advances
 * the main looper clock past the delay, then polls until the bind completes. An exit from the
 * remote side must clear its callback and unbind the service's connection. A second test destroys
 * the service before the delayed bind.
 */
package com.pelrelio.service.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelrelio.test.RemoteTestController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XmLoginTestServiceTest {
    @Before
    public void setUp() {
        // bindService binds the manifest's service, as on a phone
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void tearDown() {
        // Cleared so that later tests in the same JVM get Robolectric's default binding.
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void bindsRemoteAfterDelayAndRelaysItsCalls() throws Exception {
        ServiceController<XmLoginTestService> controller = Robolectric.buildService(XmLoginTestService.class).create().startCommand(0, 1);
        XmLoginTestService service = controller.get();
        XmLoginTestService.TestBinder binder = (XmLoginTestService.TestBinder) service.onBind(new Intent());
        final List<String> calls = new ArrayList<>();
        binder.setLoginCallback((account, password) -> calls.add(account + "/" + password));
        binder.setLogoutCallback(() -> calls.add("logout"));

        // One second in, the bind must not have happened yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(service.remoteService);
        // After the second second, the loop below polls for up to 250 × 20 ms, idling the main
        // looper each time so the connection callback can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        for (int i = 0; i < 250 && service.remoteService == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RemoteTestController.Controller remote = (RemoteTestController.Controller) service.remoteService;
        // Cleared first, so the wait below only ends on a callback set after readyForLogin.
        remote.setCallback(null);
        binder.readyForLogin();
        // Polls for up to 250 × 20 ms until readyForLogin has set a callback on the remote.
        for (int i = 0; i < 250 && remote.getCallback() == null; i++) {
            Thread.sleep(20);
        }
        remote.sendLogin("tester@example.com", "secret1");
        remote.sendLogout();
        assertEquals("[tester@example.com/secret1, logout]", calls.toString());

        // Kept before the exit so the unbound-connections check can look for it.
        XmLoginTestService.LoginServiceConnection connection = service.connection;
        remote.sendExit();
        assertNull(remote.getCallback());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(connection));
        controller.destroy(); // Already unbound by the exit
    }

    // Destroyed within the 2 s before its bind
    @Test
    public void destroyedBeforeItsBindEndsCleanly() {
        // The test passes as long as nothing throws; the service is destroyed while its bind is
        // still pending.
        Robolectric.buildService(XmLoginTestService.class).create().startCommand(0, 1).destroy();
    }
}
