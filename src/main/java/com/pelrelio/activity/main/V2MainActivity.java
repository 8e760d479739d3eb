/*
 * Hosts three tabs (devices, alarms, album) in one container and switches between them with bottom
 * labels that turn blue when active. On create it starts a device monitor for the current account
 * and registers it under a shared key for the tabs. On destroy it stops that monitor and the media
 * monitor. The tab shown first comes from the launching intent, and each later intent picks the
 * tab again; showing the alarm tab asks it to reload. It also builds confirm dialogs and a shared
 * highlight overlay for its tabs.
 */
package com.pelrelio.activity.main;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordaren.core.model.XmAccount;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.callback.RefreshCallback;
import com.pelrelio.media.MediaMonitor;
import com.pelrelio.media.MonitorRegistry;
import com.pelrelio.monitor.DeviceMonitor;
import com.pelrelio.monitor.LocalDeviceMonitor;
import com.pelrelio.widget.HighLight.HighLight;
import com.pelrelio.widget.dialog.CommonDialog;
import com.pelrelio.widget.dialog.OnDCClickListener;
import com.pelrelio.widget.dialog.OnDialogClickListner;
import com.pelrelio.widget.dialog.OnYesOrNoListener;

/**
 * 主界面：设备、报警、相册三个页签，底部的标签切换。登记页签共用的设备监视器
 * （"TAG_DEV_MONITOR"，本地账号为局域网搜索）；从报警通知打开（detail=alarm）时显示报警页签
 */
public class V2MainActivity extends BaseActivity {
    private static final String[] TAGS = {"device", "alarm", "photo"};
    private static final int[] TAB_IDS = {R.id.tab_device, R.id.tab_alarm, R.id.tab_photo};

    private final Fragment[] mTabs = new Fragment[TAGS.length];
    private DeviceMonitor mDeviceMonitor;
    private RefreshCallback mRefreshCallback;
    private HighLight mHighLight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_main);
        XmAccount account = pelrelioSystem.xmGetCurAccount();
        if (account != null) {
            // With no current account no monitor is made, so the registry key stays unset and
            // onDestroy skips the stop.
            mDeviceMonitor = account.isLocal() ? new LocalDeviceMonitor(this) : new DeviceMonitor();
            MonitorRegistry.put("TAG_DEV_MONITOR", mDeviceMonitor);
            mDeviceMonitor.start();
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            bindClick(TAB_IDS[i]);
            // After a recreation the fragment manager still holds the tabs under their tags;
            // reusing them keeps a second copy from being added.
            mTabs[i] = getFragmentManager().findFragmentByTag(TAGS[i]);
            if (mTabs[i] == null) {
                // Index 0 is devices, 1 alarms, 2 album, matching TAGS and TAB_IDS.
                mTabs[i] = i == 0 ? new V2DeviceListFragment() : i == 1 ? new V2AlarmFragment() : new V2PhotoFragment();
                ft.add(R.id.main_fragment_container, mTabs[i], TAGS[i]);
            }
        }
        ft.commit();
        showTab(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showTab(intent);
    }

    private void showTab(Intent intent) {
        // Any intent without detail=alarm, including one with no extras, opens the device tab.
        showTab("alarm".equals(intent.getStringExtra("detail")) ? 1 : 0);
    }

    private void showTab(int index) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        for (int i = 0; i < mTabs.length; i++) {
            // Every tab is shown or hidden in one transaction, so exactly one is visible.
            if (i == index) {
                ft.show(mTabs[i]);
            } else {
                ft.hide(mTabs[i]);
            }
            ((TextView) findViewById(TAB_IDS[i])).setTextColor(i == index ? getResources().getColor(R.color.color_blue) : Color.GRAY);
        }
        ft.commit();
        // The reload waits until the alarm fragment is attached, which it is not yet while the
        // first add transaction is still pending.
        if (index == 1 && mTabs[1].isAdded()) {
            ((AlarmReloadable) mTabs[1]).requestReload(true);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Clicks on views other than the three tab labels fall through without effect.
            if (v.getId() == TAB_IDS[i]) {
                showTab(i);
            }
        }
    }

    public void setRefreshCallback(RefreshCallback callback) {
        mRefreshCallback = callback;
    }

    public HighLight getHighLight() {
        // Created on first request and then shared by every caller.
        if (mHighLight == null) {
            mHighLight = new HighLight(this);
        }
        return mHighLight;
    }

    /**
     * 确认框：title/content 为 null 时用 titleRes/contentRes；取消在左，确定在右，点按钮即关闭
     */
    public CommonDialog createConfirmDialog(int titleRes, int contentRes, String title, String content,
                                            final OnYesOrNoListener listener, DialogInterface.OnDismissListener dismissListener) {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setTitleText(title != null ? title : getString(titleRes));
        dialog.setContentText(content != null ? content : getString(contentRes));
        dialog.addButton(R.string.cancel, new OnDialogClickListner() {
            @Override
            public void click(CommonDialog cd) {
                // Both buttons close the dialog before calling the listener, so the listener sees
                // it already dismissed.
                cd.dismiss();
                listener.onYesOrNo(false, cd);
            }
        });
        dialog.addButton(R.string.ok, new OnDialogClickListner() {
            @Override
            public void click(CommonDialog cd) {
                cd.dismiss();
                listener.onYesOrNo(true, cd);
            }
        });
        dialog.setOnDismissListener(dismissListener);
        return dialog;
    }

    public CommonDialog createConfirmDialog(int titleRes, int contentRes, String title, String content,
                                            final OnDCClickListener listener, DialogInterface.OnDismissListener dismissListener) {
        // Adapts the left/right button listener: ok maps to the right-button call, cancel to the
        // left.
        return createConfirmDialog(titleRes, contentRes, title, content, new OnYesOrNoListener() {
            @Override
            public void onYesOrNo(boolean yesOrNo, CommonDialog dialog) {
                if (yesOrNo) {
                    listener.DCRightBtnClick();
                } else {
                    listener.DCLeftBtnClick();
                }
            }
        }, dismissListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the registry key only if it still holds this activity's monitor, so a newer
        // instance's registration survives; the monitor is stopped either way.
        if (mDeviceMonitor != null && MonitorRegistry.get("TAG_DEV_MONITOR") == mDeviceMonitor) {
            MonitorRegistry.remove("TAG_DEV_MONITOR");
        }
        if (mDeviceMonitor != null) {
            mDeviceMonitor.stop();
        }
        Object mediaMonitor = MonitorRegistry.get("TAG_Media_MONITOR");
        // The type check also skips the stop when nothing is registered under the media key.
        if (mediaMonitor instanceof MediaMonitor) {
            ((MediaMonitor) mediaMonitor).stop();
            MonitorRegistry.remove("TAG_Media_MONITOR");
        }
    }
}
