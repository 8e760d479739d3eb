/*
 * Runs XmDownloadManagerService against a local HTTP server and checks both ways to start a
 * download: a start intent carrying a DownloadInfo, and the binder that onBind returns. The server
 * answers every path with the same 50,000 bytes. awaitDone idles the main looper until the
 * progress notification shows 100, and only then is the file length checked. Destroying the
 * service must remove its own progress notification and nothing else, and a sticky restart with a
 * null intent must still return START_STICKY.
 */
package com.pelrelio.service.download.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelrelio.service.download.callback.DownloadPosCallback;
import com.pelrelio.service.download.model.DownloadInfo;
import com.pelrelio.service.download.remote.DownloadServiceStub;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XmDownloadManagerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * 50,000 zero bytes; each downloaded file must match this length exactly.
     */
    private final byte[] body = new byte[50000];
    private HttpServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Bound to loopback only; port 0 lets the system pick a free port, and backlog 0 takes the
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The body length goes out as Content-Length, so the client knows where the body ends.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        dir = new File(app.getCacheDir(), "dl");
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once.
        server.stop(0);
    }

    private DownloadInfo info(String name) {
        // The server ignores the path, so the name only sets the URL and the file name the
        // download is saved as.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
        return new DownloadInfo(name, url, dir.getPath(), name);
    }

    private NotificationManager nm() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Idles the main looper until the download's notification shows 100 %. */
    private void awaitDone() throws Exception {
        // At most 500 rounds with a 20 ms sleep each, roughly ten seconds, before the test fails.
        for (int i = 0; i < 500; i++) {
            // Idled each round so that any notification update queued on the main thread is
            // applied before the notification is read.
            shadowOf(Looper.getMainLooper()).idle();
            Notification n = shadowOf(nm()).getNotification(ProgressNotifyTask.NOTIFY_ID);
            if (n != null && n.extras.getInt(Notification.EXTRA_PROGRESS) == 100) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("download did not finish");
    }

    @Test
    public void startedWithInfoDownloadsWithProgressNotification() throws Exception {
        // The start request is PeratorType 1 together with a DownloadInfo extra.
        Intent intent = new Intent(app, XmDownloadManagerService.class).putExtra("PeratorType", 1).putExtra("DownloadInfo", info("a.bin"));
        Robolectric.buildService(XmDownloadManagerService.class, intent).create().startCommand(0, 1);
        awaitDone();
        assertEquals(body.length, new File(dir, "a.bin").length());
    }

    @Test
    public void boundBinderDownloadsAndCallsBackAndStopKeepsPushNotification() throws Exception {
        ServiceController<XmDownloadManagerService> controller = Robolectric.buildService(XmDownloadManagerService.class).create();
        // onBind is called directly, so the cast to DownloadServiceStub works on the service's own
        // binder object.
        DownloadServiceStub binder = (DownloadServiceStub) controller.get().onBind(new Intent());
        final List<String> calls = new ArrayList<>();
        binder.setDownloadPosCallback(new DownloadPosCallback() {
            public void onFirst() { calls.add("first"); }
            public void onSecond() { calls.add("second"); }
            public void onThird() { calls.add("third"); }
            public void onFourth() { calls.add("fourth"); }
        });
        assertTrue(binder.startDownload(info("b.bin")));
        awaitDone();
        assertEquals(body.length, new File(dir, "b.bin").length());
        // Each invoke call must reach only the matching method of the callback set above, in call
        // order.
        binder.invokeFirst();
        binder.invokeFourth();
        assertEquals("[first, fourth]", calls.toString());

        // An unrelated notification under id 0, like a push alarm.
        nm().notify(0, new Notification.Builder(app, "push").setContentTitle("alarm").build());
        controller.destroy();
        // Destroy must cancel the progress notification by its id, and the check below requires
        // the id 0 notification to survive.
        assertNull(shadowOf(nm()).getNotification(ProgressNotifyTask.NOTIFY_ID));
        assertNotNull(shadowOf(nm()).getNotification(0));
    }

    // The system restarts the sticky service with a null intent
    @Test
    public void stickyRestartWithNullIntentQueuesNothing() {
        XmDownloadManagerService service = Robolectric.buildService(XmDownloadManagerService.class).create().get();
        // Called directly with start id 2; on the null intent it must return START_STICKY without
        // throwing.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
    }
}
