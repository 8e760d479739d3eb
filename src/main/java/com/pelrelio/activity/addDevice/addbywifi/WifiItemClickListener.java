/*
 * Hands the tapped Wi-Fi name back to the host activity's caller as the "ssid" extra with
 * RESULT_OK, then closes that activity with its exit animation.
 */
package com.pelrelio.activity.addDevice.addbywifi;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 选中一个 Wi-Fi：把它的名称（extra "ssid"）交回调用的界面
 */
public class WifiItemClickListener implements AdapterView.OnItemClickListener {
    private final AddDeviceWifiSelectActivity activity;

    public WifiItemClickListener(AddDeviceWifiSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast only works if the list adapter holds plain strings, as WifiListAdapter does.
        // The result is set before finish so that it goes back with the closing activity.
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("ssid", (String) parent.getItemAtPosition(position)));
        activity.finish();
        activity.playExitAnim();
    }
}
