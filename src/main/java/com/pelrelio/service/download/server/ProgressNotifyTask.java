/*
 * Runnable that sets the single download notification (id 1) to a given progress, or cancels it
 * when the progress is negative. Each run rebuilds the whole notification; on Android 8.0 and
 * later it first registers a low-importance channel, which does nothing more if the channel
 * already exists.
 */
package com.pelrelio.service.download.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.pelrelio.R;

/**
 * Shows the download progress (0-100) in the service's own notification; a negative progress
 * (a failed download) removes it.
 */
class ProgressNotifyTask implements Runnable {
    /**
     * The download notification's id, apart from the push notification's 0.
     */
    static final int NOTIFY_ID = 1;
    private static final String CHANNEL_ID = "download";
    private final XmDownloadManagerService service;
    private final int progress;

    ProgressNotifyTask(XmDownloadManagerService service, int progress) {
        this.service = service;
        this.progress = progress;
    }

    @Override
    public void run() {
        NotificationManager nm = service.notificationManager;
        // Cancels on any negative value, such as the -1 posted after a failed download.
        if (progress < 0) {
            nm.cancel(NOTIFY_ID);
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists only updates its name, so repeating the
            // call on every run does no harm.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, service.getString(R.string.download_channel_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(service, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(service);
        }
        // Progress 42 shows "42%" with the bar at 42/100 and stays ongoing, so it cannot be swiped
        // away; at 100 it is no longer ongoing and can be dismissed.
        builder.setSmallIcon(R.drawable.app_launcher)
                .setContentTitle(service.getString(R.string.download_notify_title))
                .setContentText(progress + "%")
                .setProgress(100, progress, false)
                .setOngoing(progress < 100);
        // Reusing the same id replaces the earlier notification instead of adding a new one.
        nm.notify(NOTIFY_ID, builder.build());
    }
}
