/*
 * Error codes that DownloadTask and FileDownloader pass to OnDownloadListener.onDownloadError to
 * tell failure causes apart.
 */
package com.nordaren.utils.FileDownloader;

public class DownloadErrInfo {
    public static final int ERR_PutInTooManyTask = 0x01;
    public static final int ERR_TaskRemoved = 0x02;
    public static final int ERR_CanNotMkDir = 0x03;
    public static final int ERR_CanNotOperatorFile = 0x04;
    public static final int ERR_NetError = 0x05;

}
