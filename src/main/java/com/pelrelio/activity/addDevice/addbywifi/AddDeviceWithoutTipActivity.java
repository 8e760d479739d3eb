/*
 * Shows a fixed help text, on a generic text layout, that tells the user how to reset the camera
 * when the pairing tone is not heard. The bar's back button is the only click handled, and it
 * closes the screen with the exit animation.
 */
package com.pelrelio.activity.addDevice.addbywifi;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

/**
 * 听不到提示音时：告诉用户如何复位摄像机；返回后回到添加步骤
 */
public class AddDeviceWithoutTipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_text);
        setBarTitle(R.string.add_device_can_not_get_tip);
        bindClick(R.id.btn_bar_back);
        ((TextView) findViewById(R.id.tv_add_device_text)).setText(R.string.add_device_without_tip);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_bar_back) {
            finish();
            playExitAnim();
        }
    }
}
