package com.nordaren.utils.FileDownloader;

/**
 * Callbacks for one download, keyed by URL: total length, percent progress, saved file path, or a
 * DownloadErrInfo code.
 */
public interface OnDownloadListener {
    void onDownloadBegin(String url,long len);
    void onDownloadPos(String url,int pos);
    void onDownloadSuccess(String url,String filePath);
    void onDownloadError(String url,int errCode);
}
