/*
 * Holds the Wi-Fi name, password and key type given by the previous screen and passes them on to
 * AddDeviceConfigSearchActivity as a result-returning request. If the intent lacks them, they are
 * restored from saved state, and onSaveInstanceState writes them under the same keys. On creation
 * it checks the stored country and server code: with no country it starts a location lookup, with
 * a country but no code it starts a code query, and with both it shows a relocate dialog when the
 * code differs from the system server code. The search screen's result code is then mapped onto
 * this screen's own result.
 */
package com.pelrelio.activity.addDevice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.location.LocationHelper;
import com.nordaren.utils.log.Logger;

/**
 * 用户提示<br>
 */
public class AddDeviceUserTipClose extends BaseActivity implements View.OnClickListener {

	private String ssid = null;// wifi名称
	private String psw = null;// wifi密码
	private String keyType = null;// wifi秘钥类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_user_tip_close);
		Intent intent = getIntent();
		ssid = intent.getStringExtra("ssid");
		psw = intent.getStringExtra("psw");
		keyType = intent.getStringExtra("keyType");

		// The saved bundle is used only when ssid or keyType is missing; a null password alone
		// does not trigger the restore.
		if ((ssid == null || keyType == null) && savedInstanceState != null) {
			ssid = savedInstanceState.getString("ssid");
			psw = savedInstanceState.getString("psw");
			keyType = savedInstanceState.getString("keyType");
		}

		initViews();
		detectLocation();
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		Logger.logTag("activity", "config onSaveInstanceState");
		super.onSaveInstanceState(bundle);
		bundle.putString("ssid", ssid);
		bundle.putString("psw", psw);
		bundle.putString("keyType", keyType);
	}
	
	/**
	 * 开始定位
	 * @param sysServercode 系统服务码
	 */
	private void startLocation(final String sysServercode) {
		Logger.log("add process:beginLocation");
		// The location result is handled in LocationCallback, which receives this activity and the
		// system server code.
		LocationHelper.requestLocation(this, new LocationCallback(this, sysServercode));
	}
	
	/**
	 * 开始解析国家码
	 * @param locationCountry 定位的国家名称 
	 * @param sysServercode 本机服务器码
	 */
	private void parseCountryCode(final String locationCountry,final String sysServercode) {
		Logger.log("add process:beginParseCountryCode");
		CountryCodeHelper.queryServerCode(locationCountry, new CountryCodeCallback(this, sysServercode));
	}
	
	/**
	 * 探测位置
	 */
	private void detectLocation() {
		showLoading();

		// Both reads default to "", so a missing preference counts as empty in the checks below.
		String country = getStringFromSP("keyCountryPolitical", "");
		String code = getStringFromSP("keycountry2servecode", "");
		final String sysServercode = CountryCodeHelper.getSystemServerCode();

		Logger.logFormat("add process:detectLocation locationCountry:{} code:{} sysServercode:{}",
				new Object[]{country, code, sysServercode});
		// For example, if a country is stored but the code is "", the code query runs; if both are
		// stored and the code equals the system code, loading is simply dismissed.
		if (TextUtils.isEmpty(country)) {  
			// 从未做过定位。
			startLocation(sysServercode);
		} else if (TextUtils.isEmpty(code)) {
			// 已经定位但未查
			parseCountryCode(country, sysServercode);
		} else {
			// 已经定位过并查询了国家码
			if (!code.equals(sysServercode)) {
				showMustRelocateDialog();
			}

			// The two lookup branches above leave the loading dialog to their callbacks.
			dismissLoading();
		}
	}

	/**
	 * 显示知否必须重新定位对话框
	 */
	final void showMustRelocateDialog() {
		Logger.log("add process:showMustRelocateDialog");
		// The dialog is posted to the main handler instead of being shown directly.
		mMainHandler.post(new MustRelocateDialogTask(this));
	}

	/**
	 * 检查国家码
	 */
	final void checkCountryCode() {
		// Unlike parseCountryCode, this always reads the country from preferences and uses a
		// callback that does not receive the system server code.
		showLoading();

		// 根据定位的国家来查询国家码
		String location = getStringFromSP("keyCountryPolitical", "");
		CountryCodeHelper.queryServerCode(location, new CountryCodeQueryCallback(this));
	}

	/**
	 * 跳转至MainActivity
	 */
	final void gotoMainActivity() {
		// 回到已打开的主界面，关闭其上的添加界面
		Intent intent = new Intent(this, V2MainActivity.class);
		// CLEAR_TOP finishes the activities above an existing V2MainActivity in the task, and
		// SINGLE_TOP delivers the intent to that instance instead of creating a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btn_set_net_next:
			// The loading dialog is shown before the search screen is started and dismissed when it
			// returns.
			showLoading();
			gotoConfigSearch();
			break;
		case R.id.btn_bar_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	public void initViews() {
		Button btnBack = (Button) findViewById(R.id.btn_bar_back);
		btnBack.setOnClickListener(this);
		Button nextButton = (Button) findViewById(R.id.btn_set_net_next);
		nextButton.setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.tv_bar_title);
		titleText.setText(R.string.network_configuration);
	}

	public void gotoConfigSearch() {
		Intent intent = new Intent(this, AddDeviceConfigSearchActivity.class);
		intent.putExtra("ssid", ssid);
		intent.putExtra("psw", psw);
		intent.putExtra("keyType", keyType);
		// Request code 10101 must match the check in onActivityResult.
		startActivityForResult(intent, 10101);
		playEnterAnim();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Loading is dismissed for any returned result, which pairs it with the showLoading in
		// onClick.
		dismissLoading();
		if (requestCode == 10101) {
			// Result 1 is passed on as 1, and results 2, 3 and 5 become 2. Results 6 and 7 close
			// this screen without setting a result. Any other code leaves this screen open.
			switch (resultCode) {
			case 1:
				setResult(1);
				finish();
				break;
			case 2:
			case 5:
				setResult(2);
				finish();
				break;
			case 3:
				setResult(2);
				finish();
				break;
			case 6:
			case 7:
				finish();
				playExitAnim();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
