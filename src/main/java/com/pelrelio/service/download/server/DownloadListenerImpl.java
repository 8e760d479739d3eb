/*
 * Turns download events into progress values for the service: begin posts 0, each position update
 * posts its value, success posts 100, and error posts -1, which the notification task takes as a
 * signal to remove the notification.
 */
package com.pelrelio.service.download.server;

import com.nordaren.utils.FileDownloader.OnDownloadListener;
import com.nordaren.utils.log.LogUtils;

/**
 * Turns the events of the service's downloads into its progress notification; an error removes it.
 */
class DownloadListenerImpl implements OnDownloadListener {
    private final XmDownloadManagerService service;

    DownloadListenerImpl(XmDownloadManagerService service) {
        this.service = service;
    }

    @Override
    public void onDownloadBegin(String url, long len) {
        LogUtils.e("ServiceDownload", "====onDownloadBegin " + url + " len " + len);
        service.postProgress(0);
    }

    @Override
    public void onDownloadPos(String url, int pos) {
        // pos is posted unchanged and shown as a percentage on a bar whose maximum is 100.
        service.postProgress(pos);
    }

    @Override
    public void onDownloadSuccess(String url, String filePath) {
        LogUtils.e("ServiceDownload", "====onDownloadSuccess " + url + " " + filePath);
        service.postProgress(100);
    }

    @Override
    public void onDownloadError(String url, int errCode) {
        LogUtils.e("ServiceDownload", "====onDownloadError " + url + " err " + errCode);
        // -1 is the negative value that makes ProgressNotifyTask cancel the notification instead
        // of updating it.
        service.postProgress(-1);
    }
}
