package com.pelrelio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The remote login test controller: it takes the callback it sends login, logout and exit to
 * (null clears it).
 */
public interface IRemoteLogin extends IInterface {
    void setCallback(ILoginCallback callback) throws RemoteException;

    abstract class RemoteLoginStub extends Binder implements IRemoteLogin {
        private static final String DESCRIPTOR = "com.pelrelio.IRemoteLogin";

        public RemoteLoginStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The controller behind a binder from the same process, else null.
         */
        public static IRemoteLogin asInterface(IBinder obj) {
            return obj == null ? null : (IRemoteLogin) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
