/*
 * Drives the app's push services in Robolectric by sending intents with the push library's actions
 * to whichever service the manifest registers for them. While no activity is up, a message must
 * post a notification whose tap opens the main activity with detail alarm. The same message must
 * post nothing while the main activity is in front. A token event must leave the current token in
 * shared preferences.
 */
package com.pelrelio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelrelio.activity.main.V2MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers an intent to the service the manifest registers for its action, as the push host does. */
    @SuppressWarnings("unchecked")
    private void deliver(Intent intent) throws Exception {
        // Resolves with a copy limited to this package, so only the app's own service is found;
        // the original intent then gets that class as its explicit target.
        ServiceInfo info = app.getPackageManager().resolveService(new Intent(intent).setPackage(app.getPackageName()), 0).serviceInfo;
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.name);
        // Runs create and then startCommand with flags 0 and start id 1.
        Robolectric.buildService(cls, intent.setClassName(app, info.name)).create().startCommand(0, 1);
    }

    private Intent message() {
        return new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "fcm-sender")
                .putExtra("title", "Motion detected").putExtra("message", "Camera Door: motion");
    }

    private NotificationManager nm() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void backgroundMessageShowsNotificationThatOpensAlarms() throws Exception {
        deliver(message());
        // Id 0 is where the service is expected to post the message.
        Notification n = shadowOf(nm()).getNotification(0);
        assertNotNull(n);
        assertEquals("Motion detected", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Camera Door: motion", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's channel must exist on the manager, because newer Android shows no
        // notification without one.
        assertNotNull(nm().getNotificationChannel(n.getChannelId()));

        assertTrue(n.contentIntent.isImmutable());
        n.contentIntent.send();
        // Sending the PendingIntent queues the activity start; idling the main looper runs it
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(V2MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("alarm", started.getStringExtra("detail"));
    }

    @Test
    public void messageWhileAppInFrontShowsNothing() throws Exception {
        // setup leaves V2MainActivity resumed, which is the in-front case.
        ActivityController<V2MainActivity> front = Robolectric.buildActivity(V2MainActivity.class).setup();
        deliver(message());
        assertNull(shadowOf(nm()).getNotification(0));
        front.pause().stop().destroy();
    }

    @Test
    public void newTokenIsStored() throws Exception {
        deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
        String stored = app.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE).getString("sp_key_gcm_token", null);
        // The stored token must equal the value that FirebaseInstanceId.a().e() returns.
        assertEquals(FirebaseInstanceId.a().e(), stored);
    }
}
