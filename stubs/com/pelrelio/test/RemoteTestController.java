// Stand-in for the remote login test controller (a UI-test driver outside the app, which
// XmLoginTestService binds by the action "<package>.test.REMOTE_LOGIN"): it keeps the callback
// the app registers and sends through it what its driver gives: an account and password to log in
// with, a logout, or the end of the test.
package com.pelrelio.test;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.pelrelio.ILoginCallback;
import com.pelrelio.IRemoteLogin;

public class RemoteTestController extends Service {
    private final Controller mController = new Controller();

    @Override
    public IBinder onBind(Intent intent) {
        return mController;
    }

    public static class Controller extends IRemoteLogin.RemoteLoginStub {
        private ILoginCallback mCallback;

        @Override
        public synchronized void setCallback(ILoginCallback callback) {
            mCallback = callback;
        }

        public synchronized ILoginCallback getCallback() {
            return mCallback;
        }

        public void sendLogin(String account, String password) throws RemoteException {
            getCallback().login(account, password);
        }

        public void sendLogout() throws RemoteException {
            getCallback().logout();
        }

        public void sendExit() throws RemoteException {
            getCallback().exit();
        }
    }
}
