/*
 * Searches the local network for cameras and lists each one by name and IP. When the user taps
 * one, it binds that camera to the current account through the binder manager. Search results come
 * in through onSearchedLanDev and bind outcomes through the four OnXmBindListener callbacks; both
 * hop to the UI thread before they touch views. onDestroy undoes each registration that onCreate
 * made, stops the search and ends any binding work.
 */
package com.pelrelio.activity.addDevice.addbywired;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.core.sysInterface.OnXmBindListener;
import com.nordaren.utils.ToastUtil;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 有线添加：摄像机用网线接到路由器后，在局域网中搜索它；点选后按它的 MAC 和 IP 绑定到本账号
 */
public class AddDeviceByWiredTipActivity extends BaseActivity implements IXmOnLanSearchDevListener,
        OnXmBindListener, AdapterView.OnItemClickListener {

    /**
     * Kept in step with lanDevAdapter: each found device is appended to both in the same UI-thread
     * step, so list row N always maps to lanDevices.get(N).
     */
    private final List<XmDevice> lanDevices = new ArrayList<>();
    private ArrayAdapter<String> lanDevAdapter;
    private IXmExtraBinderManager lanSearcher;
    private IXmBinderManager binderManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_by_wired_tip);
        setBarTitle(R.string.add_camera_by_wired);
        bindClick(R.id.btn_bar_back);
        lanDevAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.lan_dev_list);
        listView.setAdapter(lanDevAdapter);
        listView.setOnItemClickListener(this);

        // The bind listener is registered here, before onItemClick can start any binding, so no
        // outcome is missed.
        binderManager = pelrelioSystem.xmGetBinderManager();
        binderManager.setOnBindListener(this);
        lanSearcher = pelrelioSystem.xmGetExtraBinderManager();
        lanSearcher.xmAddLanSearchListener(this);
        // 设备列表的搜索可能还在进行：重新开始一轮，本界面也能收到局域网中的设备
        lanSearcher.xmEndSearchDev();
        lanSearcher.xmBeginSearchDevInLan(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // Undoes each registration from onCreate so that search and bind callbacks no longer reach
        // this screen after it closes.
        lanSearcher.xmRemoveLanSearchListener(this);
        lanSearcher.xmEndSearchDev();
        binderManager.setOnBindListener(null);
        binderManager.exitAllWork();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_bar_back) {
            onBackPressed();
        }
    }

    @Override
    public void onSearchedLanDev(final XmDevice xmDevice) {
        // Both appends run inside one posted runnable on the UI thread, which keeps the device
        // list and the adapter rows in the same order.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lanDevices.add(xmDevice);
                lanDevAdapter.add(xmDevice.getmName() + "  " + xmDevice.getmIpcIp());
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        XmDevice device = lanDevices.get(position);
        // For a local account no binding request is sent, and the success path runs at once with
        // the tapped device.
        if (pelrelioSystem.xmGetCurAccount().isLocal()) {
            // 本地账号没有云端账号可绑定：局域网中的摄像机已在本地设备列表中
            addedSuccess(device);
            return;
        }
        showLoading();
        // Binding uses the device's uuid and IP. The outcome arrives later in exactly one of
        // addedSuccess, addedBySelf, addedByOther or addErr.
        binderManager.beginLanWork(this, device.getmUuid(), device.getmIpcIp());
    }

    @Override
    public void addedSuccess(XmDevice device) {
        // Only this outcome passes true, so only a successful add closes the screen; the three
        // other outcomes keep the list open so another device can be picked.
        done(getString(R.string.add_device_success, device.getmName()), true);
    }

    @Override
    public void addedBySelf(String id, XmDevice device) {
        done(getString(R.string.add_device_bound_by_self), false);
    }

    @Override
    public void addedByOther(String id, XmDevice device) {
        done(getString(R.string.add_device_bound_by_other), false);
    }

    @Override
    public void addErr(String id, XmErrInfo errInfo) {
        done(getString(R.string.add_device_failed), false);
    }

    /**
     * 绑定结果来自 SDK 的线程：停止这次绑定并提示；添加成功时回到设备列表
     */
    private void done(final String msg, final boolean added) {
        // exitAllWork ends the current binding attempt before the user can tap another row.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                binderManager.exitAllWork();
                dismissLoading();
                ToastUtil.toastShort(AddDeviceByWiredTipActivity.this, msg);
                if (added) {
                    finish();
                }
            }
        });
    }
}
