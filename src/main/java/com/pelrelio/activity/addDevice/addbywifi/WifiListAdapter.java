/*
 * Shows each Wi-Fi name from the given list as one row, using the platform's single-line list item
 * layout.
 */
package com.pelrelio.activity.addDevice.addbywifi;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Wi-Fi 名称列表，每行一个名称
 */
public class WifiListAdapter extends ArrayAdapter<String> {
    public WifiListAdapter(Context context, List<String> wifiList) {
        super(context, android.R.layout.simple_list_item_1, wifiList);
    }
}
