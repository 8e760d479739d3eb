package com.pelrelio.service.download.remote;

import android.os.Binder;
import android.os.RemoteException;

import com.pelrelio.service.download.callback.DownloadPosCallback;
import com.pelrelio.service.download.model.DownloadInfo;

/**
 * The download service's binder: what a bound client calls. Clients in the app's process cast
 * the binder they get to this type.
 */
public abstract class DownloadServiceStub extends Binder {
    public abstract boolean startDownload(DownloadInfo info);

    public abstract void setDownloadPosCallback(DownloadPosCallback downloadPosCallback);

    public abstract void invokeFirst() throws RemoteException;

    public abstract void invokeSecond() throws RemoteException;

    public abstract void invokeThird() throws RemoteException;

    public abstract void invokeFourth() throws RemoteException;
}
