package com.pelrelio.service.download.callback;

import android.os.RemoteException;

/**
 * The callback a bound client hands to the download service; each invoke call of its binder
 * calls one of these.
 */
public interface DownloadPosCallback {
    void onFirst() throws RemoteException;

    void onSecond() throws RemoteException;

    void onThird() throws RemoteException;

    void onFourth() throws RemoteException;
}
