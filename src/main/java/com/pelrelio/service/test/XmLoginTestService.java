/*
 * Test service that links a remote login controller to the app's own screens. Each start schedules
 * DelayedBindTask for two seconds later; when the remote IRemoteLogin connects,
 * LoginServiceConnection registers LoginCallbackImpl with it and wakes any thread blocked in
 * waitForRemote. Login and logout calls from the remote reach the LoginCallback and LogoutCallback
 * that app code sets through TestBinder. Logout and exit requests from the app are posted to the
 * handler thread and take the same paths as the remote's. Losing the remote connection ends the
 * whole process.
 */
package com.pelrelio.service.test;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.pelrelio.ILoginCallback;
import com.pelrelio.IRemoteLogin;
import com.pelrelio.base.BaseService;
import com.nordaren.utils.handler.BaseThreadHandler;
import com.nordaren.utils.log.LogUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class XmLoginTestService extends BaseService {
    /**
     * Written under lock in onServiceConnected and read under lock in waitForRemote;
     * ReadyLoginTask reads it without the lock.
     */
    IRemoteLogin remoteService;
    private LoginCallbackImpl callback = new LoginCallbackImpl();
    LoginServiceConnection connection;
    private TestBinder binder = new TestBinder();
    /**
     * Built in onCreate; its looper is quit in onDestroy, and every TestBinder request runs on it.
     */
    private BaseThreadHandler<XmLoginTestService> handler;
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Signalled once the remote connects; it is tied to lock, so await and signalAll must hold
     * lock.
     */
    private Condition connectedSignal = lock.newCondition();
    private LoginCallback loginCallback;
    private LogoutCallback logoutCallback;

    /**
     * Synchronized on the service instance, the same monitor TestBinder's setters use, so it never
     * sees a half-swapped callback; the callback itself runs while that monitor is held.
     */
    private synchronized void beginLogin(String account, String password) {
        if (loginCallback != null) {
            loginCallback.onLogin(account, password);
        }
    }

    private synchronized void beginLogout() {
        if (logoutCallback != null) {
            logoutCallback.onLogout();
        }
    }

    // Waits up to 5 seconds for the remote login service to connect
    final boolean waitForRemote() {
        // The lock is taken before the null check, so a connection that lands between the check
        // and await cannot slip by unnoticed.
        lock.lock();
        if (remoteService == null) {
            try {
                // await can end by timeout, signal, spurious wakeup or interruption, so the second
                // check decides the result: a connect after 3 s returns true, no connect returns
                // false after about 5 s.
                connectedSignal.await(5000, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean ret = true;
        if (remoteService == null) {
            ret = false;
        }
        lock.unlock();
        return ret;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.e("TestCtrl", "@XmLoginTestService==onCreate==");
        handler = BaseThreadHandler.buildup(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // None while unbound: not bound yet (destroyed within the 2 s delay) or unbound by exit.
        if (connection != null) {
            unbindService(connection);
        }
        // Quitting the looper drops any tasks still queued, such as a pending DelayedBindTask.
        handler.getLooper().quit();
        LogUtils.e("TestCtrl", "@XmLoginTestService==onDestroy==");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.e("TestCtrl", "@XmLoginTestService==onBind==");
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.e("TestCtrl", "@XmLoginTestService==onStartCommand==");
        int ret = super.onStartCommand(intent, flags, startId);
        // Each start schedules another DelayedBindTask, even if an earlier one has already run.
        handler.postDelayed(new DelayedBindTask(this), 2000);
        return ret;
    }

    private class LoginCallbackImpl extends ILoginCallback.LoginCallbackStub {
        @Override
        public void login(String account, String password) throws RemoteException {
            LogUtils.e("TestCtrl", "@XmLoginTestService==beginLogin==");
            // Runs on a binder thread, not on handler.
            beginLogin(account, password);
        }

        @Override
        public void logout() throws RemoteException {
            LogUtils.e("TestCtrl", "@XmLoginTestService==beginLogout==");
            beginLogout();
        }

        @Override
        public void exit() throws RemoteException {
            LogUtils.e("TestCtrl", "@XmLoginTestService==exit==");
            // Assumes a connected remote: remoteService and connection are used without null
            // checks.
            remoteService.setCallback(null);
            unbindService(connection);
            // Clearing connection keeps onDestroy from unbinding a second time.
            connection = null;
        }
    }

    class LoginServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.e("TestCtrl", "@XmLoginTestService==onServiceConnected==");
            // The value is set and signalled under the same lock that waitForRemote holds, so
            // waiters wake up and see it.
            lock.lock();
            remoteService = IRemoteLogin.RemoteLoginStub.asInterface(service);
            try {
                // A failed registration is only printed; remoteService stays set and waiters are
                // still woken.
                remoteService.setCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            connectedSignal.signalAll();
            lock.unlock();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.e("TestCtrl", "@XmLoginTestService==onServiceDisconnected==");
            // Ends the whole process, not just this service, when the remote goes away.
            System.exit(0);
        }
    }

    public class TestBinder extends Binder {
        public void readyForLogin() {
            LogUtils.e("TestCtrl", "@XmLoginTestService==readyForLogin IN");
            // Posted rather than run directly, so the work happens on the handler thread instead
            // of the caller's.
            handler.post(new ReadyLoginTask(this));
        }

        public void setLoginCallback(LoginCallback loginCallback) {
            synchronized (XmLoginTestService.this) {
                XmLoginTestService.this.loginCallback = loginCallback;
            }
        }

        public void setLogoutCallback(LogoutCallback logoutCallback) {
            synchronized (XmLoginTestService.this) {
                XmLoginTestService.this.logoutCallback = logoutCallback;
            }
        }

        public void scheduleLogout() {
            handler.post(new LogoutTask(this));
        }

        public void scheduleExit() {
            handler.post(new ExitTask(this));
        }
    }

    /**
     * The login screen is ready: hands the connected remote controller the callback again, so that
     * it sends the login. Before the connection, onServiceConnected hands it over.
     */
    private class ReadyLoginTask implements Runnable {
        /**
         * The binder argument is ignored; the task uses the outer service's fields.
         */
        ReadyLoginTask(TestBinder binder) {
        }

        @Override
        public void run() {
            // A single read into a local, so the null check and the call use the same reference.
            IRemoteLogin remote = remoteService;
            if (remote == null) {
                LogUtils.e("TestCtrl", "@XmLoginTestService==readyForLogin before remote connected==");
                return;
            }
            try {
                remote.setCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The app's own logout request takes the same path as the remote's.
     */
    private class LogoutTask implements Runnable {
        LogoutTask(TestBinder binder) {
        }

        @Override
        public void run() {
            // Takes the same path as the remote's logout, including the synchronized callback
            // check.
            beginLogout();
        }
    }

    /**
     * The app's own exit request takes the same path as the remote's.
     */
    private class ExitTask implements Runnable {
        ExitTask(TestBinder binder) {
        }

        @Override
        public void run() {
            try {
                // Calls exit on the local object, so the unbind happens in this process without a
                // remote call.
                callback.exit();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
