package com.pelrelio;

import android.os.Binder;
import android.os.RemoteException;

/**
 * What the remote login test controller calls on the app: log in with an account and password,
 * log out, or end the test.
 */
public interface ILoginCallback {
    void login(String account, String password) throws RemoteException;

    void logout() throws RemoteException;

    void exit() throws RemoteException;

    abstract class LoginCallbackStub extends Binder implements ILoginCallback {
    }
}
