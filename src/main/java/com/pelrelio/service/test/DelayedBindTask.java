package com.pelrelio.service.test;

import android.content.Context;
import android.content.Intent;

import com.nordaren.utils.log.LogUtils;

/**
 * Binds the remote login test controller (action "<package>.test.REMOTE_LOGIN") with the
 * service's connection and waits for it to connect.
 */
class DelayedBindTask implements Runnable {
    private final XmLoginTestService service;

    DelayedBindTask(XmLoginTestService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.connection == null) {
            service.connection = service.new LoginServiceConnection();
        }
        Intent intent = new Intent(service.getPackageName() + ".test.REMOTE_LOGIN").setPackage(service.getPackageName());
        boolean bound = service.bindService(intent, service.connection, Context.BIND_AUTO_CREATE);
        // The connection arrives on the main thread; this thread waits for it, up to 5 s.
        LogUtils.e("TestCtrl", "@XmLoginTestService==bindRemote== " + bound + " connected " + (bound && service.waitForRemote()));
    }
}
