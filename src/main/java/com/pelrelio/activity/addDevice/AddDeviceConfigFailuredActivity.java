/*
 * Shows the add-device configuration-failed screen with the bar's back button hidden, and offers a
 * retry that opens AddDeviceUserEnsure and closes this screen.
 */
package com.pelrelio.activity.addDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.addbywifi.AddDeviceUserEnsure;
import com.pelrelio.base.BaseActivity;

/**
 * 加入设备<br>
 */
public class AddDeviceConfigFailuredActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key reports result 1 to the caller before closing; the method returns true for
		// every key, so all key-up events are consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1);
			finish();
			playExitAnim();
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		setContentView(R.layout.activity_add_device_config_failured);
		setBarTitle(R.string.configure_camera);
		((Button) findViewById(R.id.btn_bar_back)).setVisibility(View.GONE);
		((Button) findViewById(R.id.add_device_config_err_tryagain))
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.add_device_config_err_tryagain:
			startActivity(new Intent(this, AddDeviceUserEnsure.class));
			finish();
			break;
		default:
			break;
		}
		// Any click closes this screen with the exit animation, including the retry click, which
		// has already called finish.
		finish();
		playExitAnim();
	}

}
