/*
 * Lists Wi-Fi networks for the add-device flow. After checking that an account is signed in, it
 * reads the usable network list from NetUtil once and hands it to a WifiListAdapter, and item taps
 * go to WifiItemClickListener.
 */
package com.pelrelio.activity.addDevice.addbywifi;

import android.os.Bundle;
import android.widget.ListView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.utils.NetUtil;

import java.util.List;

public class AddDeviceWifiSelectActivity extends BaseActivity {

    private NetUtil netUtil;
    WifiListAdapter adapter;
    private ListView wifiListView;
    private List<String> wifiList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_wifi_select);
        if (pelrelioSystem.xmGetCurAccount() == null) {
            this.finish();
            return;
        }
        netUtil = new NetUtil(this);
        // The list is read only once, at creation, and is not refreshed while the screen stays
        // open.
        wifiList = netUtil.getUseableWifiList();

        initViews();
    }

    private void initViews() {
        setBarTitle(R.string.wifilist_title);

        adapter = new WifiListAdapter(this, wifiList);
        wifiListView = (ListView) findViewById(R.id.wifi_list);
        wifiListView.setAdapter(adapter);
        wifiListView.setOnItemClickListener(new WifiItemClickListener(this));

        bindBarButton(R.id.btn_bar_back);
    }


    @Override
    protected void onBarButtonClick(int resId) {
        switch (resId) {
            case R.id.btn_bar_back:
                // Back closes the screen and plays the exit animation; no result is returned to
                // the caller.
                finish();
                playExitAnim();
                break;
            default:
                break;
        }
    }

}
