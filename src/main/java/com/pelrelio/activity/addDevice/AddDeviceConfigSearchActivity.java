/*
 * Runs Wi-Fi configuration of a camera through the SDK binder manager and waits for the first
 * outcome. onCreate arms a failure timeout, registers this screen as the bind listener and starts
 * work with the entered Wi-Fi name and password. The SDK calls back on its own threads. The three
 * bind outcomes go through end(), and errors and the timeout go through gotoFailure(). Both run on
 * the UI thread and check isFinishing, so only the first outcome sets a result. onDestroy cancels
 * the timeout, detaches the listener and stops all work.
 */
package com.pelrelio.activity.addDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.OnXmBindListener;
import com.nordaren.utils.ToastUtil;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

/**
 * 配网搜索：把 Wi-Fi 名称和密码（extras "ssid"、"psw"）发给摄像机，等它上线并绑定到本账号<br>
 * 结果：1 添加成功，2 已被其他账号绑定，3 已在本账号下，5 失败（并打开失败界面）；返回键离开时不设结果。
 * 离开本界面即停止配网。
 */
public class AddDeviceConfigSearchActivity extends BaseActivity implements OnXmBindListener {
	/**
	 * 120 * 1000 = 120000 ms, two minutes; if no bind outcome arrives by then, the failure path
	 * runs.
	 */
	static final long SEARCH_TIMEOUT_MS = 120 * 1000;

	private IXmBinderManager mBinderManager;
	private final Runnable mFailureTask = new Runnable() {
		@Override
		public void run() {
			gotoFailure();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_text);
		setBarTitle(R.string.configure_camera);
		bindClick(R.id.btn_bar_back);
		((TextView) findViewById(R.id.tv_add_device_text)).setText(R.string.add_device_searching);

		// Armed before work starts, so even a search that never reports anything ends.
		mMainHandler.postDelayed(mFailureTask, SEARCH_TIMEOUT_MS);
		mBinderManager = pelrelioSystem.xmGetBinderManager();
		// The listener is set before beginWork, so it is in place once work begins.
		mBinderManager.setOnBindListener(this);
		mBinderManager.beginWork(this, getIntent().getStringExtra("ssid"), getIntent().getStringExtra("psw"));
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_bar_back) {
			onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Without this, the delayed task could still fire gotoFailure and open the failure screen
		// after this one is gone.
		mMainHandler.removeCallbacks(mFailureTask);
		// Detached before exitAllWork, so stopping the work cannot call back into a destroyed
		// activity.
		mBinderManager.setOnBindListener(null);
		mBinderManager.exitAllWork();
		super.onDestroy();
	}

	@Override
	public void addedSuccess(XmDevice device) {
		// The bound device's name is formatted into the success text.
		end(1, getString(R.string.add_device_success, device.getmName()));
	}

	@Override
	public void addedBySelf(String id, XmDevice device) {
		end(3, getString(R.string.add_device_bound_by_self));
	}

	@Override
	public void addedByOther(String id, XmDevice device) {
		end(2, getString(R.string.add_device_bound_by_other));
	}

	@Override
	public void addErr(String id, XmErrInfo errInfo) {
		// An error takes the same path as the timeout, moved onto the UI thread.
		runOnUiThread(mFailureTask);
	}

	/**
	 * 第一个结果结束搜索（绑定回调来自 SDK 的线程）
	 */
	private void end(final int result, final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A second outcome, or one arriving after back was pressed, finds the activity
				// finishing and is ignored.
				if (!isFinishing()) {
					ToastUtil.toastShort(AddDeviceConfigSearchActivity.this, msg);
					setResult(result);
					finish();
				}
			}
		});
	}

	private void gotoFailure() {
		if (!isFinishing()) {
			// Result 5 is set before finish so the caller receives it; the failure screen then
			// takes this screen's place.
			setResult(5);
			startActivity(new Intent(this, AddDeviceConfigFailuredActivity.class));
			finish();
		}
	}
}
