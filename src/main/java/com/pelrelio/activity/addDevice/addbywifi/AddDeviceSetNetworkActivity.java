/*
 * Collects the Wi-Fi name and password the camera should join. The name is prefilled from the
 * phone's current network. A picker screen or a reconnect can fill it as well. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, shows or hides the "Wi-Fi off"
 * note. Next passes the name, the password and the current network's security string to
 * AddDeviceUserTipClose. Result 1 or 2 from that screen also closes this one.
 */
package com.pelrelio.activity.addDevice.addbywifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.nordaren.utils.NetUtil;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceUserTipClose;
import com.pelrelio.base.BaseActivity;

/**
 * 设置摄像机要连接的 Wi-Fi：名称（从列表选或输入）和密码；Wi-Fi 关闭时给出提示
 */
public class AddDeviceSetNetworkActivity extends BaseActivity implements WifiStateBroadcastReciever.WifiStateListener {
    /**
     * Request codes, kept apart so onActivityResult can tell which screen answered.
     */
    private static final int REQUEST_WIFI_SELECT = 1;
    private static final int REQUEST_TIP_CLOSE = 2;

    private NetUtil netUtil;
    private EditText ssidEdit;
    private EditText pswEdit;
    private View wifiOffView;
    private WifiStateBroadcastReciever wifiReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_set_network);
        setBarTitle(R.string.network_configuration);
        bindClick(R.id.btn_bar_back);
        bindClick(R.id.btn_wifi_select);
        bindClick(R.id.btn_set_net_next);
        netUtil = new NetUtil(this);
        ssidEdit = (EditText) findViewById(R.id.et_wifi_ssid);
        // The byte form of the current SSID is turned back into text with the default charset. It
        // is empty when not on Wi-Fi.
        ssidEdit.setText(new String(netUtil.getOriginSSID()));
        pswEdit = (EditText) findViewById(R.id.et_wifi_psw);
        wifiOffView = findViewById(R.id.tv_wifi_off);

        wifiReceiver = new WifiStateBroadcastReciever(this);
        wifiReceiver.setListener(this);
        // Paired with unregister in onDestroy; leaving it registered would leak the receiver.
        wifiReceiver.register();
    }

    @Override
    protected void onDestroy() {
        wifiReceiver.unregister();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                onBackPressed();
                break;
            case R.id.btn_wifi_select:
                startActivityForResult(new Intent(this, AddDeviceWifiSelectActivity.class), REQUEST_WIFI_SELECT);
                playEnterAnim();
                break;
            case R.id.btn_set_net_next:
                Intent intent = new Intent(this, AddDeviceUserTipClose.class);
                intent.putExtra("ssid", ssidEdit.getText().toString());
                intent.putExtra("psw", pswEdit.getText().toString());
                // This is the security of the network the phone is on now, found by name in the
                // last scan. An example is "[WPA2-PSK-CCMP][ESS]". It is empty if that name is not
                // in the scan. It is not looked up for the typed or picked name.
                intent.putExtra("keyType", netUtil.getCurWifiCapability());
                startActivityForResult(intent, REQUEST_TIP_CLOSE);
                playEnterAnim();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the picker is expected to return data with an "ssid" extra. For the tip
        // screen, only result codes 1 and 2 close this screen; any other result leaves it open.
        if (requestCode == REQUEST_WIFI_SELECT && resultCode == RESULT_OK) {
            ssidEdit.setText(data.getStringExtra("ssid"));
        } else if (requestCode == REQUEST_TIP_CLOSE && (resultCode == 1 || resultCode == 2)) {
            // 添加结束（成功、已被绑定或失败），回到设备列表
            finish();
        }
    }

    @Override
    public void onWifiStateChanged(boolean isEnable) {
        // The note is visible only while Wi-Fi is disabled.
        wifiOffView.setVisibility(isEnable ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onConnectionChanged(boolean isAvailable) {
        // Refills the name only when the field is empty, so a typed or picked name is never
        // overwritten.
        if (isAvailable && ssidEdit.length() == 0) {
            ssidEdit.setText(new String(netUtil.getOriginSSID()));
        }
    }
}
