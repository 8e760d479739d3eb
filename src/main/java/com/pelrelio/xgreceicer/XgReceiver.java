/*
 * Opens the main activity with detail "alarm" when a clicked notification carries that detail; any
 * other broadcast is ignored.
 */
package com.pelrelio.xgreceicer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrelio.activity.main.V2MainActivity;

/**
 * 点击推送通知后收到的广播：报警通知打开主界面的报警页
 */
public class XgReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("alarm".equals(intent.getStringExtra("detail"))) {
            Intent main = new Intent(context, V2MainActivity.class);
            main.putExtra("detail", "alarm");
            // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP drops
            // screens above an existing main activity.
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(main);
        }
    }
}
