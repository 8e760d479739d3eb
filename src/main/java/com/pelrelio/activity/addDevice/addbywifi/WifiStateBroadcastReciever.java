/*
 * A BroadcastReceiver that reports Wi-Fi radio on/off changes and Wi-Fi connection changes to one
 * optional WifiStateListener. Callers create it with a Context, call register to subscribe to both
 * actions, set a listener, and call unregister to stop. Unregister also drops the listener, so the
 * listener must be set again after a later register.
 */
package com.pelrelio.activity.addDevice.addbywifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.nordaren.utils.log.LogUtils;

public class WifiStateBroadcastReciever extends BroadcastReceiver {
    private Context context;

    public WifiStateBroadcastReciever(Context context) {
        this.context = context;
    }

    /**
     * Acts only while registered, so repeated calls do nothing; a failure from unregisterReceiver
     * is printed and swallowed.
     */
    public void unregister() {
        if(registered){
            registered = false;
            try {
                context.unregisterReceiver(this);
            }catch(Exception e){
                e.printStackTrace();
            }
            listener = null;
        }
    }

    public void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        LogUtils.v("wifi", "registerSelf");
        context.registerReceiver(this, intentFilter);
        registered = true;
    }

    private WifiStateListener listener = null;
    boolean registered = false;
    public void setListener(WifiStateListener listener) {
        this.listener = listener;
    }

    public interface WifiStateListener{
        void onWifiStateChanged(boolean isEnable);
        void onConnectionChanged(boolean isAvailable);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // A missing extra yields -1, which falls into the default branch and is ignored.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
            switch (state) {
                // Only the settled disabled and enabled states reach the listener; the enabling,
                // disabling and unknown states are dropped.
                case WifiManager.WIFI_STATE_DISABLED:
                    if(listener!=null){
                        listener.onWifiStateChanged(false);
                    }
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    if(listener!=null){
                        listener.onWifiStateChanged(true);
                    }
                    break;
                default:
                    break;
            }
        }
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info != null) {
                // Any state other than CONNECTED, such as CONNECTING or DISCONNECTED, is reported
                // as not available.
                boolean isAvailable = info.getState() == NetworkInfo.State.CONNECTED;
                // Only Wi-Fi network info is passed on; other network types are ignored.
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    if(listener!=null){
                        listener.onConnectionChanged(isAvailable);
                    }
                }
            }
        }

    }
}
