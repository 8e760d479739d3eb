/*
 * Turns each incoming Firebase message into a system notification while the app is in the
 * background, then logs the sender and both payloads. showNotification runs first; it reads the
 * title and text from the map returned by b(). Tapping the notification sends a broadcast to
 * XgReceiver with the action package name + ".xg.staticreceiver" and the extra detail=alarm. All
 * notifications share id 0, so a new message replaces one still on screen.
 */
package com.pelrelio.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.log.DebugLogger;
import com.pelrelio.xgreceicer.XgReceiver;
import com.nordaren.utils.log.LogUtils;

public class PwFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        DebugLogger.log("GCM MESSAGE RECEIEVE");
        // The notification is posted before any logging, so it is shown regardless of what the log
        // lines print.
        showNotification(remoteMessage);
        LogUtils.e("MyFirebaseMsgService", "From: " + remoteMessage.a());
        // The map is logged only when it holds entries; an empty map is skipped.
        if (remoteMessage.b().size() > 0) {
            LogUtils.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.b());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.c() != null) {
            LogUtils.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.c().a());
        }
    }

    private void showNotification(RemoteMessage message) {
        // In the foreground nothing is shown at all; the message only reaches the log lines in
        // onMessageReceived.
        if (!BaseActivity.isAppForeground()) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent it = new Intent(this, XgReceiver.class);
            // The action is built from the package name, so each installed package gets its own
            // action string.
            it.setAction(getPackageName() + ".xg.staticreceiver");
            it.putExtra("detail", "alarm");
            // Request code 0 with FLAG_UPDATE_CURRENT makes every alarm reuse one PendingIntent,
            // replacing its extras; Android 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.app_launcher);
            // Title and text come from the data payload keys "title" and "message"; a missing key
            // yields null.
            // Android 8 and later show a notification only in a channel.
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel with an id that already exists adds no second channel, so
                // repeating this for each message keeps a single "push" channel.
                nm.createNotificationChannel(new NotificationChannel("push", getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(this, "push");
            } else {
                builder = new Notification.Builder(this);
            }
            Notification notification = builder
                    .setContentTitle(message.b().get("title"))
                    .setSmallIcon(R.drawable.app_launcher, 100)
                    .setLargeIcon(largeIcon)
                    .setContentText(message.b().get("message"))
                    .setAutoCancel(true) // 自动消失
                    .setContentIntent(pendingIntent) // 跳转的地址
                    .setWhen(System.currentTimeMillis()) // 通知的时间
                    .build();
            // ORs the default sound into whatever defaults the builder already set, keeping them.
            notification.defaults |= Notification.DEFAULT_SOUND;
            nm.notify(0, notification);
        }
    }
}
