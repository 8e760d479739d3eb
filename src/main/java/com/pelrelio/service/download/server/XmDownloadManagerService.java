/*
 * Service that queues file downloads on a FileDownloader, for callers that start it or bind to it.
 * A start intent with PeratorType 1, or a binder call to startDownload, turns a DownloadInfo into
 * a DownloadTask that reports to one shared listener. postProgress hands progress to
 * ProgressNotifyTask on the main handler. The binder also keeps one DownloadPosCallback and
 * forwards each invokeFirst to invokeFourth call to it. The download notification is cancelled
 * when the service is destroyed or its task is removed.
 */
package com.pelrelio.service.download.server;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.pelrelio.base.BaseService;
import com.pelrelio.service.download.callback.DownloadPosCallback;
import com.pelrelio.service.download.remote.DownloadServiceStub;
import com.pelrelio.service.download.model.DownloadInfo;
import com.nordaren.utils.FileDownloader.DownloadTask;
import com.nordaren.utils.FileDownloader.FileDownloader;
import com.nordaren.utils.FileDownloader.OnDownloadListener;
import com.nordaren.utils.ToastUtil;
import com.nordaren.utils.log.LogUtils;

public class XmDownloadManagerService extends BaseService {
    /**
     * Null until onCreate runs.
     */
    FileDownloader downloader;
    /**
     * One listener, holding this service, is shared by every task queued here.
     */
    private OnDownloadListener downloadListener = new DownloadListenerImpl(this);
    NotificationManager notificationManager;
    DownloadPosCallback downloadPosCallback;
    /**
     * Created once, so onBind hands the same binder to every client.
     */
    private DownloadBinder binder = new DownloadBinder();
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.e("DownloadLife", "==onBind==");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set up in onCreate, which runs before onStartCommand or onBind, so startDownload always
        // finds a downloader.
        downloader = new FileDownloader.Builder().configDefaultDownloader();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        LogUtils.e("DownloadLife", "==onCreate==");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        LogUtils.e("DownloadLife", "==onStart==");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.e("DownloadLife", "==onStartCommand==");
        // Only PeratorType 1 starts a download; a missing extra reads as -1 and nothing is queued,
        // as for the null intent of a sticky restart.
        if (intent != null && intent.getIntExtra("PeratorType", -1) == 1) {
            // getParcelableExtra returns null when the extra is missing, and startDownload then
            // fails on info.getName().
            DownloadInfo info = intent.getParcelableExtra("DownloadInfo");
            binder.startDownload(info);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.e("DownloadLife", "==onUnbind==");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        LogUtils.e("DownloadLife", "==onDestroy==");
        super.onDestroy();
        // Clears the download notification (its own id, not the push notification's 0) when the
        // service is destroyed or its task is removed.
        notificationManager.cancel(ProgressNotifyTask.NOTIFY_ID);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        notificationManager.cancel(ProgressNotifyTask.NOTIFY_ID);
    }

    public class DownloadBinder extends DownloadServiceStub {
        @Override
        public boolean startDownload(DownloadInfo info) {
            // Precondition: info is non-null; its getters are called here and when the task is
            // built.
            LogUtils.e("ServiceDownload", "====startDownloadApk " + info.getName() + " " + info.getUrl() + " pid " + Process.myPid() + " " + XmDownloadManagerService.this.getPackageName());
            ToastUtil.toastShort(XmDownloadManagerService.this, "-------------在其他进程运行--------");
            DownloadTask task = new DownloadTask.Builder()
                    .setDownloadPath(info.getDownloadPath())
                    .setFilename(info.getFilename())
                    .setOnDownloadListener(downloadListener)
                    .setUrl(info.getUrl())
                    .build();
            // The task only reports through downloadListener; no task handle is kept here.
            downloader.addDownloadTask(task);
            // Returns true for every task added; the value says nothing about how the download
            // ends.
            return true;
        }

        @Override
        public void setDownloadPosCallback(DownloadPosCallback downloadPosCallback) {
            // Only one callback is held; a later call replaces the earlier one, and null is
            // accepted: the invoke calls then do nothing.
            XmDownloadManagerService.this.downloadPosCallback = downloadPosCallback;
            LogUtils.e("ServiceDownload", "====setOnDownloadPosListener " + XmDownloadManagerService.this.downloadPosCallback);
        }

        @Override
        public void invokeFirst() throws RemoteException {
            // Incoming binder calls run on binder pool threads, which is why the thread id is
            // logged.
            LogUtils.e("TestIPC", "===callfunc1=== " + Thread.currentThread().getId() + " " + Thread.currentThread().getName());
            // The null check covers the case where no callback has been set, or null was set.
            if (downloadPosCallback != null) downloadPosCallback.onFirst();
        }

        @Override
        public void invokeSecond() throws RemoteException {
            LogUtils.e("TestIPC", "===callfunc2=== " + Thread.currentThread().getId());
            if (downloadPosCallback != null) downloadPosCallback.onSecond();

        }

        @Override
        public void invokeThird() throws RemoteException {
            LogUtils.e("TestIPC", "===callfunc3=== " + Thread.currentThread().getId());
            if (downloadPosCallback != null) downloadPosCallback.onThird();

        }

        @Override
        public void invokeFourth() throws RemoteException {
            LogUtils.e("TestIPC", "===callfunc4=== " + Thread.currentThread().getId());
            if (downloadPosCallback != null) downloadPosCallback.onFourth();

        }
    }

    /**
     * Package-private and final; posting to mainHandler makes the notification update run on that
     * handler's thread whichever thread reports progress.
     */
    final void postProgress(int progress) {
        mainHandler.post(new ProgressNotifyTask(this, progress));
    }
}
