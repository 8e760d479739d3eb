/*
 * Shows the confirmation step of adding a device, before the user moves on to network setup. The
 * title bar's back button and the "next" button are bound to onClick, and so is the underlined
 * "cannot get tip" text. The tip link opens an extra screen over this one, while "next" replaces
 * this screen with AddDeviceSetNetworkActivity.
 */
package com.pelrelio.activity.addDevice;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.addbywifi.AddDeviceSetNetworkActivity;
import com.pelrelio.activity.addDevice.addbywifi.AddDeviceWithoutTipActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.addprog.PwAddProgView;

/**
 * 
 * 加入设备:点激活按钮前的确认<br>
 * 
 */
public class AddDeviceUserEnsure extends BaseActivity implements View.OnClickListener{

	private TextView cannotGetTipView;//查看无法获取提示文字
	private Button nextButton;//下一步按钮
	private PwAddProgView progressView = null;// 进度动画view
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_user_ensure);
		initViews();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		setBarTitle(R.string.add_camera);
		bindClick(R.id.btn_bar_back);

		cannotGetTipView = (TextView) findViewById(R.id.add_device_ensure_can_not_get_tip);
		// setFlags replaces all of the paint's flags with the underline flag instead of adding it
		// to the existing ones.
		cannotGetTipView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		cannotGetTipView.setOnClickListener(this);
		
		nextButton = (Button) findViewById(R.id.btn_user_sure_next);
		nextButton.setOnClickListener(this);

		progressView = (PwAddProgView) findViewById(R.id.add_device_prog_logo);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.add_device_ensure_can_not_get_tip://无法获取提示
			// This screen stays open under the tip screen, so pressing back there returns here.
			startActivity(new Intent(this,AddDeviceWithoutTipActivity.class));
			playEnterAnim();
			break;
		case R.id.btn_user_sure_next://下一步
			startActivity(new Intent(this, AddDeviceSetNetworkActivity.class));
			playEnterAnim();
			// Finishing after "next" removes this step from the back stack, so back from network
			// setup does not return to it.
			finish();
			break;
		case R.id.btn_bar_back:
			// The bar's back button acts like the system back key.
			onBackPressed();
			break;
		}
	}
	
}
