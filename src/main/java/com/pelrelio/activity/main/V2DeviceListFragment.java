/*
 * Shows the signed-in account's cameras in a pull-to-refresh swipe list whose rows come from a
 * device monitor looked up in MonitorRegistry. Monitor callbacks, connectivity broadcasts and
 * manager connection changes do no view work themselves: they post message codes that
 * MessageHandler.dispatch turns into adapter updates, the empty view, the network tip bar or a
 * return to the login screen. A row tap goes through handleItemClick's checks before the player
 * opens, sometimes through a cellular-network dialog, a device-list request or a server connection
 * first. Local accounts get an add-device popup and search modes. Other accounts open the Wi-Fi
 * add flow directly and can get a one-time highlight guide on a row's share icon, started after
 * scrolling pauses. onCreate builds the server request, onViewCreated injects views and registers
 * receivers, onActivityCreated builds the list and popups, and onDestroy removes the observer,
 * notifier, receivers and scroll listener.
 */
package com.pelrelio.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.addbywifi.AddDeviceUserEnsure;
import com.pelrelio.activity.addDevice.addbywired.AddDeviceByWiredTipActivity;
import com.pelrelio.activity.device.DeviceSettingActivity;
import com.pelrelio.activity.device.ShareDeviceActivity;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.base.PelrelioApplication;
import com.pelrelio.base.callback.RefreshCallback;
import com.pelrelio.media.MonitorRegistry;
import com.pelrelio.model.CameraItem;
import com.pelrelio.monitor.DeviceMonitor;
import com.pelrelio.monitor.LocalDeviceMonitor;
import com.pelrelio.myutil.anim.ActivityAnimUtil;
import com.pelrelio.myutil.log.DebugLogger;
import com.pelrelio.server.ServerRequest;
import com.pelrelio.server.ServerRequestFactory;
import com.pelrelio.widget.HighLight.HighLight;
import com.pelrelio.widget.dialog.CommonDialog;
import com.pelrelio.widget.dialog.OnDialogClickListner;
import com.pelrelio.widget.dialog.OnYesOrNoListener;
import com.pelrelio.widget.pullSwipeMenuListview.PullToRefreshSwipeMenuListView;
import com.pelrelio.widget.pullSwipeMenuListview.SwipeMenu;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.sysInterface.OnXmConnnectDevServerListener;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.NetUtil;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtil;
import com.nordaren.utils.handler.BaseHandler;
import com.nordaren.utils.log.LogUtils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class V2DeviceListFragment extends BaseFragment implements
        View.OnClickListener, RefreshCallback {
	/**
	 * Static, so all instances in the process share it: once it is true, showUserGuide returns at
	 * once until the process restarts. It is only set from the "sp_key_device_guide" preference.
	 */
	static boolean guideShown = false;

	@ViewInject(R.id.device_list)
	PullToRefreshSwipeMenuListView deviceListView;
	@ViewInject(R.id.lay_camera_none)
	private LinearLayout emptyLayout;
	@ViewInject(R.id.v2_tv_addlayout)
	private RelativeLayout addDeviceLayout;
	@ViewInject(R.id.v2_tv_title)
	private TextView titleView;
	@ViewInject(R.id.rl_netormgr_tip)
	private RelativeLayout netTipLayout;
	@ViewInject(R.id.tv_netormgr_tip)
	private TextView netTipText;

	private DeviceListAdapter deviceAdapter;

	NetUtil netUtil;

	private ServerRequest serverRequest;

	/**
	 * The monitor's own list, taken once in initListView and handed by reference to the adapter;
	 * updateDevice changes its items in place. It stays null when no monitor is registered.
	 */
	List<CameraItem> devices;

	DeviceMonitor monitor;

	boolean isLocal;

	private PopupWindow addDevicePopup;

	CommonDialog upgradeDialog;
	private CommonDialog loginAgainDialog;
	private CommonDialog cellularDialog;
	CommonDialog netUnconnectDialog;
	private CommonDialog unbindDialog;


	/**
	 * Makes sure initListView and the network receiver call monitor.start at most once between
	 * them; pull-to-refresh calls start without checking it.
	 */
	boolean monitorStarted;
	/**
	 * Cleared by the first connectivity-up broadcast that starts the monitor, so later broadcasts
	 * only resume it.
	 */
	boolean needNetworkRefresh = true;
	@ViewInject(R.id.test_btn)
	private Button testButton;
	private ImageView guideView;
	private PopupWindow resultPopup;
	private Matrix matrix = new Matrix();
	private Rect guideRect = new Rect(-1, -1, -1, -1);
	/**
	 * Every view change from callbacks and broadcasts is posted here and performed in
	 * MessageHandler.dispatch.
	 */
	Handler handler = new MessageHandler(this);

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_v2_devicelist, container, false);
	}
	/**
	 * Runs after onViewCreated, so initListView can use the injected list view, and the popups can
	 * be inflated from mActivity.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With no current account the host is closed and setup stops, so the code below can assume
		// an account exists.
		if (pelrelioSystem.xmGetCurAccount() == null) {
			mActivity.finish();
			return;
		}
		isLocal = pelrelioSystem.xmGetCurAccount().isLocal();
		netUtil = new NetUtil(getActivity());
		initListView();
		initResultPopup();
		initAddDevicePopup();
		DebugLogger.log("------------devicelistFragment onActivityCreated ");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must come before any use of the annotated fields below.
		ViewUtils.inject(this, view);
		if (pelrelioSystem.xmGetCurAccount() == null) {
			mActivity.finish();
			return;
		}
		// onViewCreated runs before onActivityCreated, so read the account type here
		isLocal = pelrelioSystem.xmGetCurAccount().isLocal();
		testButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		mActivity.setRefreshCallback(this);
		guideView = (ImageView) findViewById(R.id.iv_guide);
		addDeviceLayout.setVisibility(View.VISIBLE);
		// Non-local accounts go straight to the Wi-Fi add flow. Local accounts toggle the
		// add-device popup and dim the window to 0.7 alpha; the popup's dismiss listener puts it
		// back to 1.0.
		if (!isLocal) {
			addDeviceLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(mActivity, AddDeviceUserEnsure.class));
					ActivityAnimUtil.enterAnim(mActivity);
				}
			});
		} else {
			addDeviceLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (addDevicePopup.isShowing()) {
						addDevicePopup.dismiss();
					} else {
						addDevicePopup.showAsDropDown(addDeviceLayout);
						WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
						params.alpha = 0.7f;
						mActivity.getWindow().setAttributes(params);
					}
				}
			});
		}
		titleView.setText(R.string.my_camera);
		// Paired with unregisterReceivers in onDestroy. That call sits in a try block because
		// unregisterReceiver throws when the receiver was never registered, as when this method
		// returned early for a missing account.
		registerReceivers();
		// Created every time so onDestroy always has a listener to remove, but attached only while
		// the guide preference is still false.
		scrollListener = new ScrollGuideListener();
		if (!mActivity.getBooleanFromSP("sp_key_device_guide", false)) {
			deviceListView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
		}
	}
	private ScrollGuideListener scrollListener;
	/**
	 * Calls the superclass only; no list refresh happens on resume.
	 */
	public void onResume() {
		super.onResume();
	}
	public void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceivers();
		}catch (Exception e){}

		// Detaches this fragment from the shared monitor, which stays in the registry and would
		// otherwise keep posting to a dead handler.
		if (monitor != null) {
			monitor.deleteObserver(monitorObserver);
		}
		if (monitor instanceof LocalDeviceMonitor) {
			((LocalDeviceMonitor) monitor).setRefreshNotifier(null);
		}
		if (deviceListView != null && scrollListener != null) {
			deviceListView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
		}
	}

	/**
	 * Debounces scrolling: each scroll event cancels the pending guide attempt and posts a new one
	 * 100 ms later, so showUserGuide runs only once scrolling has paused for 100 ms.
	 */
	class ScrollGuideListener implements ViewTreeObserver.OnScrollChangedListener {

		@Override
		public void onScrollChanged() {
			LogUtils.e("ScrollChange", "===onScrollChanged===" + " " + scrollGuideBlocked);

			if (!scrollGuideBlocked&&!guideShown&&!mActivity.getBooleanFromSP("sp_key_device_guide", false)) {
				handler.removeCallbacks(guideRunnable);
				handler.postDelayed(guideRunnable, 100);
			}
		}
	}



	/**
	 * One shared instance, so removeCallbacks here and in onRefresh can cancel an attempt that is
	 * already queued.
	 */
	private Runnable guideRunnable = new Runnable() {
		@Override
		public void run() {
			showUserGuide();
		}
	};

	/**
	 * While true, onScrollChanged schedules no guide attempt.
	 */
	boolean scrollGuideBlocked = false;
	/**
	 * Runs only for non-local accounts with a non-empty list and an adapter, and only while the
	 * guide has not been recorded as shown. It needs a row the user may share whose view is
	 * already measured, and whose share icon lies wholly inside the list.
	 */
	final void showUserGuide() {
		if (isLocal || devices == null || devices.size() <= 0
			|| deviceAdapter == null
			|| guideShown) {
			return;
		}
		// Reloads the static flag from the preference, so a guide recorded earlier stops any
		// further attempt.
		guideShown = mActivity.getBooleanFromSP("sp_key_device_guide", false);
		if (guideShown) {
			return;
		}
		View itemView = null;
		// i is declared outside the loop so the check below can tell whether the loop ran to the
		// end without a break.
		int i = 0;
		for (; i < devices.size(); ++i) {
			CameraItem item = devices.get(i);
			if (pelrelioSystem.xmCheckPermisson(
				XmPermissonAction.Ctrl_Share, item.getDevice().getmCameraId())) {
				itemView = deviceAdapter.getItemView(i);
				if (itemView != null && itemView.getMeasuredWidth() > 0 && itemView.getMeasuredHeight() > 0) {
					break;
				}
			}
		}
		// no shareable item has been laid out yet
		if (i >= devices.size()) {
			// itemView may still hold the last shareable row that failed the size check; clearing
			// it keeps that row from being used.
			itemView = null;
		}
		if (itemView == null||guideShown) {
			return;
		}
		ImageView shareView = (ImageView) itemView.findViewById(R.id.dev_share);
		if (shareView == null) {
			return;
		}
		com.pelrelio.widget.HighLight.e calc = new com.pelrelio.widget.HighLight.e(getActivity());
		Rect shareRect = calc.a(deviceListView, shareView);
		// The guide is skipped unless all four edges of shareRect fall inside the list's measured
		// size. For example, with a 1080x1600 list a rect whose bottom is 1650 returns here.
		int listWidth = deviceListView.getMeasuredWidth();
		int listHeight = deviceListView.getMeasuredHeight();
		if (shareRect.top < 0 || shareRect.left < 0 || shareRect.right > listWidth || shareRect.bottom > listHeight) {
			return;
		}

		try {
			HighLight highLight = mActivity.getHighLight();
			highLight.c();
			highLight.d();
			highLight.a(mActivity.findViewById(R.id.main_root_container));
			highLight.a(true);
			highLight.a(new GuideLayoutListener(this));
			// The layout depends on which half of the list the icon is in: with a list height of
			// 1600, a top of 700 is below 800, so the "up" layout is used; a top of 900 uses the
			// "down" layout.
			if (shareRect.top < listHeight / 2) {
				highLight.a(shareView, R.layout.highlight_listshare_guide_up, new GuideUpClickCallback(this));
			} else {
				highLight.a(shareView, R.layout.highlight_listshare_guide_down, new GuideDownClickCallback(this));
			}
			highLight.b();
		} catch (StackOverflowError e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Builds a full-width popup with one centred line of fixed text, shown and hidden by
	 * toggleResultPopup. Focusable and outside-touchable, so a tap outside dismisses it.
	 */
	private void initResultPopup(){
		View popupView = LayoutInflater.from(mActivity).inflate(
			R.layout.result_popupwindow_layout, null);
		TextView textView= (TextView) popupView.findViewById(R.id.tv_result);
		textView.setGravity(Gravity.CENTER);
		textView.setText(R.string.server_differenet_tip);
		resultPopup = new PopupWindow(popupView,
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		resultPopup.setFocusable(true);
		resultPopup.setOutsideTouchable(true);
		resultPopup.update();
		// A zero colour gives a fully transparent background drawable, behind the popup's own
		// layout.
		ColorDrawable background = new ColorDrawable(0x00);
		resultPopup.setBackgroundDrawable(background);
		// Restores full window alpha however the popup closes, undoing the 0.7 dimming applied
		// when it is shown.
		resultPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams
					params = mActivity.getWindow().getAttributes();
				params.alpha = 1.0f;
				mActivity.getWindow().setAttributes(params);
			}
		});
	}

	/**
	 * Does nothing before initResultPopup has run. Otherwise it toggles: it dismisses a showing
	 * popup, or dims the window and centres the popup over the list.
	 */
	final void toggleResultPopup() {
		if (resultPopup != null) {
			if (resultPopup.isShowing()) {
				resultPopup.dismiss();
			} else {
				WindowManager.LayoutParams
					params = mActivity.getWindow().getAttributes();
				params.alpha = 0.7f;
				mActivity.getWindow().setAttributes(params);
				// 显示  
				resultPopup.showAtLocation(deviceListView, Gravity.CENTER, 0, 0);
			}
		}
	}

	/**
	 * Each row of the popup routes its click to this fragment's onClick, which picks the add flow
	 * by view id.
	 */
	private void initAddDevicePopup() {
		View popupView = LayoutInflater.from(mActivity).inflate(
				R.layout.popupwindow_add_device, null);
		// 这里先找到要操作的那个子View
		((RelativeLayout) popupView.findViewById(R.id.rv_wifi))
				.setOnClickListener(this);
		((RelativeLayout) popupView.findViewById(R.id.rv_wired))
				.setOnClickListener(this);
		((RelativeLayout) popupView.findViewById(R.id.rv_ap))
				.setOnClickListener(this);
		// 初始化设备类型弹出框
		addDevicePopup = new PopupWindow(popupView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addDevicePopup.setFocusable(true);
		addDevicePopup.setOutsideTouchable(true);
		addDevicePopup.update();
		ColorDrawable background = new ColorDrawable(0x00);
		addDevicePopup.setBackgroundDrawable(background);
		addDevicePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams
						params = mActivity.getWindow().getAttributes();
				params.alpha = 1.0f;
				mActivity.getWindow().setAttributes(params);
			}
		});
	}

	/**
	 * Only a "yes" answer deletes; any other answer leaves the device bound. cameraid is captured
	 * for the callback.
	 */
	private void showUnbindDialog(final int cameraid) {
		unbindDialog = mActivity.createConfirmDialog(R.string.dialog_title,
			R.string.present_camera_will_be_unbind,
			null, null,
			new OnYesOrNoListener() {
				@Override
				public void onYesOrNo(boolean yesOrNo, CommonDialog dlg) {
					if (yesOrNo) {
						deleteDevice(cameraid);
					}
				}
			},
			null
		);
		unbindDialog.show();
	}

	private void showNetUnconnectDialog() {
		netUnconnectDialog = new CommonDialog(mActivity);
		netUnconnectDialog.setContentText(R.string.play_net_unconnect);
		// Removes any default buttons, so OK, which only dismisses, is the sole button.
		netUnconnectDialog.clearButtons();
		netUnconnectDialog.addButton(R.string.ok,
				new OnDialogClickListner() {
					@Override
					public void click(CommonDialog cd) {
						cd.dismiss();
					}
				});
		netUnconnectDialog.show();
	}

	/**
	 * The only button added here dismisses the dialog and opens the player directly, skipping the
	 * cloud check that view mode 1 makes in handleItemClick.
	 */
	private void showCellularDialog(final CameraItem item) {
		cellularDialog = new CommonDialog(mActivity);
		cellularDialog.setContentText(R.string.the_cellular_network_whether_to_continue_to_play);
		cellularDialog.addButton(R.string.resume_play,
				new OnDialogClickListner() {
					@Override
					public void click(CommonDialog cd) {
						cd.dismiss();
						openPlayer(item);
					}
				});
		cellularDialog.show();
	}
	/**
	 * Shows loading, then connects to the device's server using the saved country code, or "CN"
	 * when none is stored. On success it saves the device's server code and opens the player. On
	 * failure it only hides the loading indicator.
	 */
	private void connectDevice(final CameraItem item) {

		mActivity.showLoading();
		SharedPreferences sp = mActivity.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
		String countryCode=sp.getString("keyCountryPolitical","");
		if(TextUtils.isEmpty(countryCode)){
			countryCode="CN";
		}
		boolean ok = pelrelioSystem.xmConnectToDevServer(countryCode,item.getDevice().getmCameraId(), new OnXmConnnectDevServerListener() {
			@Override
			public void onSuccess(Object result) {
				mActivity.dismissLoading();
				saveServerCode(item);
				openPlayer(item);
			}

			@Override
			public void onFailure(XmErrInfo errInfo) {
				mActivity.dismissLoading();
			}
		});
		// When the call reports false at once, the loading indicator is hidden here.
		if(!ok) {
			mActivity.dismissLoading();
		}
	}
	/**
	 * Registered for three actions, but only CONNECTIVITY_ACTION is acted on; the Wi-Fi actions
	 * fall through without effect.
	 */
	private class NetworkStateReceiver extends BroadcastReceiver{
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = manager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = manager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// A network counts as absent when its info is null or its state is DISCONNECTED or
				// UNKNOWN; CONNECTING and similar states count as neither absent nor connected.
				boolean noWifi = (wifiNetInfo == null || wifiNetInfo != null &&
						(wifiNetInfo.getState() == NetworkInfo.State.DISCONNECTED
								||wifiNetInfo.getState() == NetworkInfo.State.UNKNOWN));
				boolean noMobile = (mobNetInfo == null || mobNetInfo != null &&
						(mobNetInfo.getState() == NetworkInfo.State.DISCONNECTED
								||mobNetInfo.getState() == NetworkInfo.State.UNKNOWN));
				// With both networks absent, the monitor is paused, the manager connection is
				// dropped and the "no network" tip is posted.
				if (noWifi && noMobile) {
					if (monitor!=null) {
						monitor.pause();
					}
					pelrelioSystem.xmMgrDisconnect();
					handler.sendEmptyMessage(MSG_NETUNCONNECT);
				}

				// Cannot fire together with the branch above, since a connected network is never
				// DISCONNECTED or UNKNOWN. When both networks are only connecting, neither branch
				// runs.
				if (((mobNetInfo != null && mobNetInfo.isConnected())
						|| (wifiNetInfo != null && wifiNetInfo.isConnected()))) {
					if (monitor!=null) {
						monitor.resume();
						if (needNetworkRefresh && !monitorStarted){
							needNetworkRefresh = false;
							monitor.start();
							monitorStarted = true;
						}
					}
					// Local accounts always hide the tip. Remote accounts without a manager
					// connection get the "reconnecting" tip instead.
					if (!pelrelioSystem.isXmMgrConnected() && !isLocal) {
						handler.sendEmptyMessage(MSG_STARTRECONNECT);
					}else{
						handler.sendEmptyMessage(MSG_NETCONNECTED);
					}
				}
			}
		}

	}


	/**
	 * Message codes read by MessageHandler.dispatch; they and MSG_UPDATE_DIALOG (101) must stay
	 * distinct, because one switch handles them all.
	 */
	private static final int MSG_UPDATE = 100;
	private static final int MSG_RELOGIN = 102;
	private static final int MSG_UPDATEEMPTYVIEW = 103;
	private static final int MSG_STARTRECONNECT = 104;
	private static final int MSG_NETUNCONNECT = 105;
	private static final int MSG_NETCONNECTED = 106;
	/**
	 * Posts the adapter update before the empty-view update, so visibility is decided after the
	 * adapter has the current list.
	 */
	private Observer monitorObserver = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			handler.sendEmptyMessage(MSG_UPDATE);
			handler.sendEmptyMessage(MSG_UPDATEEMPTYVIEW);
		}
	};

	/**
	 * Search modes apply only to a LocalDeviceMonitor; for any other monitor, or none, the mode is
	 * ignored.
	 */
	private void setMonitorMode(int mode) {
		if (monitor instanceof LocalDeviceMonitor) {
			((LocalDeviceMonitor) monitor).setSearchMode(mode);
		}
	}

	/**
	 * Unknown camera ids do nothing. A successful delete posts MSG_UPDATE; errors are ignored and
	 * the row stays.
	 */
	private void deleteDevice(int cameraid) {
		XmDevice dev = pelrelioSystem.xmFindDevice(cameraid);
		if (dev != null) {
			pelrelioSystem.xmDeleteDevice(cameraid,dev.getmUuid(), new OnXmSimpleListener() {
				@Override
				public void onSuc() {
					handler.sendEmptyMessage(MSG_UPDATE);
				}

				@Override
				public void onErr(XmErrInfo error) {
				}
			});
		}
	}

	private void saveServerCode(CameraItem item) {
		mActivity.saveStringInSharedPreferences("keyServerCodeDev",
				item.getDevice().getmServerCode());
	}



	/**
	 * Adapter callbacks: play goes through handleItemClick, settings needs the Device_setActions
	 * permission and an online device, and unbind asks for confirmation first.
	 */
	private DeviceListAdapter.OnDeviceActionListener adapterListener = new DeviceListAdapter.OnDeviceActionListener() {
		@Override
		public void onPlay(CameraItem item, int viewMode) {
			handleItemClick(item, viewMode);
		}

		@Override
		public void onSettings(CameraItem item) {
			if (item != null) {
				if (!pelrelioSystem
						.xmCheckPermisson(XmPermissonAction.Device_setActions,
							item.getDevice().getmCameraId())) {
					ToastUtil.toastShort(getActivity(), R.string.you_do_not_have_this_permission);
					return;
				}

				boolean devCanPlay = item.isOnline();
				if (devCanPlay) {
					openDeviceSettings(item);
				} else {
					ToastUtil.toastShort(mActivity, R.string.camera_is_not_online);
				}
			}
		}

		@Override
		public void onUnbind(int cameraId) {
			showUnbindDialog(cameraId);
		}
	};

	/**
	 * Matches by camera id and merges toUpdate into the first match in place; with no match or no
	 * list nothing changes. The list view is not redrawn here; refreshList posts
	 * notifyDataSetChanged.
	 */
	final void updateDevice(CameraItem toUpdate) {
		if (devices == null) {
			return;
		}
		for (CameraItem item : devices) {
			if (item.getDevice().getmCameraId() == toUpdate.getDevice().getmCameraId()) {
				item.update(toUpdate);
				break;
			}
		}
	}



	/**
	 * Runs before any view exists. The request object uses the login country, or "CN" when it is
	 * empty.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String countryCode=pelrelioSystem.xmGetUserLoginCountry();
		if(TextUtils.isEmpty(countryCode)){
			countryCode="CN";
		}
		serverRequest = ServerRequestFactory.create(getContext(), countryCode);
	}

	/**
	 * A null or empty list hides the list and shows the empty layout together with the guide
	 * image; any device reverses all three.
	 */
	private void updateEmptyView() {
		if (devices == null || devices.size() == 0) {
			deviceListView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			guideView.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			deviceListView.setVisibility(View.VISIBLE);
			guideView.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks run in order, and the first failure wins: no Wi-Fi and no mobile data shows the
	 * network dialog; a device off the common server asks for a new login; an offline device shows
	 * a toast. Only then does the view mode decide the path.
	 */
	private void handleItemClick(CameraItem item,int viewMode) {
		if (item != null) {
			if (!netUtil.isWifiConnected() && !netUtil.isMobileNetConnected()) {
				showNetUnconnectDialog();
			} else if (!pelrelioSystem.xmCheckDevIsCommonServer(item.getDevice().getmCameraId())){
				showLoginAgainDialog(item);
			} else if (!item.isOnline()) {
				ToastUtil.toastShort(getActivity(), R.string.camera_is_not_online);
			} else {
				// Mode 0 on mobile data asks for confirmation, and the dialog opens the player
				// directly. Mode 1, or mode 0 on Wi-Fi, requests the device list first when the
				// item has no cloud device but has a non-empty cloud sequence. Any other mode
				// opens the player at once.
				switch (viewMode) {
					case 0:
						if (netUtil.isMobileNetConnected()) {
							showCellularDialog(item);
							return;
						}
						// on wifi, mode 0 continues with the checks of mode 1
					case 1:
						if (!item.hasCloudDev() && StringUtil.isNotEmpty(item.getCloudSeq())) {
							requestPlay(item);
							return;
						}
						break;
					default:
						break;
				}
				openPlayer(item);
			}
		}
	}

	/**
	 * "Log in again" posts MSG_RELOGIN, which logs out and opens the login screen; "cancel" only
	 * dismisses.
	 */
	private void showLoginAgainDialog(final CameraItem item) {
		loginAgainDialog = new CommonDialog(mActivity);
		loginAgainDialog.setContentText(R.string.position_change_remind_watch);
		loginAgainDialog.addButton(R.string.login_again,
				new OnDialogClickListner() {
					@Override
					public void click(CommonDialog cd) {
						cd.dismiss();
						handler.sendEmptyMessage(MSG_RELOGIN);
					}
				});
		loginAgainDialog.addButton(R.string.cancel,
				new OnDialogClickListner() {
					@Override
					public void click(CommonDialog cd) {
						cd.dismiss();

					}
				});
		loginAgainDialog.show();
	}

	/**
	 * The returned list is not used; the request only gates playback. Success, or any error code
	 * other than 1301, still opens the player.
	 */
	public void requestPlay(final CameraItem item) {
		mActivity.showLoading();
		serverRequest.requestDeviceList(new ServerRequest.OnRequestDeviceListCallBack() {
			@Override
			public void onRequestDeviceListSuccess(List listinfo) {
				mActivity.dismissLoading();
				openPlayer(item);
			}

			@Override
			public void onRequestDeviceListFailed(int errCode) {
				mActivity.dismissLoading();
				if(errCode==1301){//1301，操作失败，如果是1301，那么就跳转到登录界面
					handler.sendEmptyMessage(MSG_RELOGIN);
				} else {
					openPlayer(item);
				}
			}
		});
	}

	/**
	 * Same extras as openDeviceSettings, plus INTENT_FROM_UPGRADE set to true.
	 */
	final void openUpgradeSettings(CameraItem item){
		Intent intent = new Intent(mActivity, DeviceSettingActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("device_camera_id", item.getDevice().getmCameraId());
		bundle.putBoolean("INTENT_FROM_UPGRADE", true);
		bundle.putSerializable("DEVICE_INFO",item);
		intent.putExtras(bundle);
		startActivity(intent);
		ActivityAnimUtil.enterAnim(getActivity());
	}

	final void openDeviceSettings(CameraItem item) {
		Intent intent = new Intent(getActivity(), DeviceSettingActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("device_camera_id", item.getDevice().getmCameraId());
		bundle.putSerializable("DEVICE_INFO",item);
		intent.putExtras(bundle);
		startActivity(intent);
		ActivityAnimUtil.enterAnim(getActivity());
	}

	/**
	 * Checks online again because it is also reached from asynchronous callbacks and dialogs. Only
	 * the camera id is passed, under "ID".
	 */
	private void openPlayer(CameraItem item) {
		if (item != null) {
			boolean devCanPlay = item.isOnline();
			if (devCanPlay) {
				Intent intent = new Intent(getActivity(), V2DevicePlayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("ID", item.getDevice().getmCameraId());
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
				ActivityAnimUtil.enterAnim(getActivity());
			} else {
				ToastUtil.toastShort(getActivity(), R.string.camera_is_not_online);
			}
		}
	}


	/**
	 * Registered with the host in onViewCreated; it returns false for every refresh type and size.
	 */
	@Override
	public boolean handleRefresh(int refreshType, int oldSize) {
		return false;
	}


	/**
	 * Local accounts also get search modes. Only pull-down refresh is enabled, never load-more. A
	 * pull cancels any queued guide attempt and restarts the monitor, or shows the "no network"
	 * tip when no monitor was registered.
	 */
	private void initListView() {
		if (isLocal) {
			deviceListView.setmEnableSearching(true);
		}
		deviceListView.setPullLoadEnable(false);
		deviceListView.setPullRefreshEnable(true);
		deviceListView.setOnMenuItemClickListener(new MenuItemClickListener());
		deviceListView
				.setXListViewListener(new PullToRefreshSwipeMenuListView.IXListViewListener() {
					@Override
					public void onSearchRefresh(int mode) {
						setMonitorMode(mode);
					}

					@Override
					public void onRefresh() {
						handler.removeCallbacks(guideRunnable);
						if (monitor != null) {
							monitor.start();
						} else {
							handler.sendEmptyMessage(MSG_NETUNCONNECT);
						}
					}

					@Override
					public void onLoadMore() {
					}
				});
		// Without a registered monitor, devices stays null, no adapter is ever built and the empty
		// view is shown.
		monitor = (DeviceMonitor) MonitorRegistry.get("TAG_DEV_MONITOR");
		if (monitor != null) {
			monitor.addObserver(monitorObserver);
			devices = monitor.getDevices();
			DebugLogger.log("------------devicelistFragment getMonitor "+devices.size());
			handler.sendEmptyMessage(MSG_UPDATE);
		} else {
			DebugLogger.log("------------devicelistFragment mMonitor==null ");
		}
		// A local monitor gets a notifier for partial and full refreshes and is started once.
		// Remote accounts only update the empty view here; their monitor is started by the first
		// connectivity-up broadcast or by a pull.
		if (isLocal) {
			if (monitor instanceof LocalDeviceMonitor) {
				((LocalDeviceMonitor) monitor)
						.setRefreshNotifier(new LocalDeviceMonitor.DevPartlyRefreshNotifyer() {

						@Override
						public void partlyFresh() {
							handler.sendEmptyMessage(MSG_UPDATEEMPTYVIEW);
						}

						@Override
						public void refreshDev() {
							handler.sendEmptyMessage(MSG_UPDATE);
						}
					});
				if (!monitorStarted){
					monitor.start();
					monitorStarted = true;
				}
			}
		}else{
			handler.sendEmptyMessage(MSG_UPDATEEMPTYVIEW);
		}
	}


	private NetworkStateReceiver networkReceiver = new NetworkStateReceiver();

	/**
	 * Manager connection changes map straight to the tip bar: connected hides it, and a lost
	 * connection posts the reconnect check.
	 */
	private OnXmMgrConnectStateChangeListener connectStateListener = new OnXmMgrConnectStateChangeListener() {
		@Override
		public void onChange(boolean success) {
			if (success) {
				handler.sendEmptyMessage(MSG_NETCONNECTED);
			}else{
				handler.sendEmptyMessage(MSG_STARTRECONNECT);
			}
		}
	};

	private void registerReceivers() {
		pelrelioSystem.registerOnMgrConnectChangeListener(connectStateListener);
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mActivity.registerReceiver(networkReceiver, filter);
	}

	private void unregisterReceivers() {
		pelrelioSystem.unregisterOnMgrConnectChangeListener(connectStateListener);
		mActivity.unregisterReceiver(networkReceiver);
	}

	/**
	 * Posted rather than run directly, so notifyDataSetChanged runs inside the handler's message
	 * processing; without an adapter nothing happens.
	 */
	final void refreshList() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (deviceAdapter != null) {
					deviceAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Both add flows clear AP mode on the application first, start the flow and then close the
	 * popup if it is still showing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rv_wifi:
				((PelrelioApplication)getActivity().getApplication()).setApMode(false);
				Intent intentWiFi=new Intent(mActivity, AddDeviceUserEnsure.class);
				mActivity.startActivity(intentWiFi);
				ActivityAnimUtil.enterAnim(mActivity);
				if (addDevicePopup.isShowing()) {
					addDevicePopup.dismiss();
				}
				break;
			case R.id.rv_wired:
				((PelrelioApplication)getActivity().getApplication()).setApMode(false);
				Intent intentWired=new Intent(mActivity, AddDeviceByWiredTipActivity.class);
				mActivity.startActivity(intentWired);
				ActivityAnimUtil.enterAnim(mActivity);
				if (addDevicePopup.isShowing()) {
					addDevicePopup.dismiss();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Carries an item with its version as title and its description as message to
	 * showUpgradeDialog through Message.obj.
	 */
	class UpgradeInfo {
		CameraItem item;
		String title;
		String message;

		private UpgradeInfo() {
		}
	}

	/**
	 * Static, so it holds no implicit reference to the fragment; the fragment comes back as obj in
	 * safeHandleMessage.
	 */
	private static class MessageHandler extends BaseHandler {

		@Override
		public void safeHandleMessage(Object obj, Message msg) {
			dispatch((V2DeviceListFragment) obj, msg);
		}

		private MessageHandler(V2DeviceListFragment subject) {
			super(subject);
		}

		public void dispatch(V2DeviceListFragment f, Message msg) {
			switch (msg.what) {
				// The first update builds the adapter on the shared devices list and attaches it
				// to the list view; later updates hand the list to the existing adapter.
				case MSG_UPDATE:
					if (f.deviceAdapter == null) {
						f.deviceAdapter = new DeviceListAdapter(f.getActivity(), f.devices, f.isLocal);
						f.deviceAdapter.setOnDeviceActionListener(f.adapterListener);
						f.deviceListView.setAdapter(f.deviceAdapter);
					} else {
						f.deviceAdapter.setDevices(f.devices);
					}
					break;
				case MSG_UPDATE_DIALOG:
					f.showUpgradeDialog((UpgradeInfo) msg.obj, msg.arg1);
					break;
				case MSG_RELOGIN:
					if (f != null && f.getActivity() != null) {
						Activity activity = f.getActivity();
						// log out first: the login screen forwards a logged-in account straight back here
						f.pelrelioSystem.xmLogout();
						activity.startActivity(new Intent(activity,
								LoginActivity.class));
						ActivityAnimUtil.enterAnim(activity);
						activity.finish();
					}
					break;
				case MSG_UPDATEEMPTYVIEW:
					f.updateEmptyView();
					break;
				case MSG_STARTRECONNECT:
					// the manager may have connected since this was sent, and its tip already gone
					if (!f.pelrelioSystem.isXmMgrConnected()) {
						f.netTipLayout.setVisibility(View.VISIBLE);
						f.netTipText.setText(R.string.mgr_disconnected_reconnecting);
					}
					break;
				case MSG_NETUNCONNECT:
					f.netTipLayout.setVisibility(View.VISIBLE);
					f.netTipText.setText(R.string.your_phone_have_no_net);
					break;
				case MSG_NETCONNECTED:
					f.netTipLayout.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Swipe menu actions by index: 0 opens sharing and needs Ctrl_Share, 1 opens settings and
	 * needs Device_setActions plus an online device. position indexes devices directly.
	 */
	private class MenuItemClickListener implements PullToRefreshSwipeMenuListView.OnMenuItemClickListener {

		@Override
		public void onMenuItemClick(int position, SwipeMenu menu, int index) {
			switch (index) {
				case 0:
					if(devices!=null){
						if (!pelrelioSystem
								.xmCheckPermisson (
									XmPermissonAction.Ctrl_Share,
									devices.get(position).getDevice().getmCameraId())) {
							ToastUtil.toastShort(getActivity(), R.string.you_do_not_have_this_permission);
							return;
						}
						Intent shareintent = new Intent(getActivity().getApplicationContext(), ShareDeviceActivity.class);
						shareintent.putExtra("cameraid", devices.get(position).getDevice().getmCameraId());
						shareintent.putExtra("uuid",
							devices.get(position).getDevice().getmUuid());
						startActivity(shareintent);
						mActivity.playEnterAnim();
					}
					break;
				case 1:
					if(devices!=null){
						if (!pelrelioSystem
								.xmCheckPermisson (
									XmPermissonAction.Device_setActions,
									devices.get(position).getDevice().getmCameraId())) {
							ToastUtil.toastShort ( getActivity(), R.string.you_do_not_have_this_permission );
							return;
						}
						if (devices.get(position).isOnline()) {
							openDeviceSettings(devices.get(position));
						} else {
							ToastUtil.toastShort(mActivity, R.string.camera_is_not_online);
						}
					}
					break;

				default:
					break;
			}
		}

	}

	/**
	 * Builds an UpgradeInfo and posts MSG_UPDATE_DIALOG, with state in arg1 choosing the dialog
	 * variant in showUpgradeDialog.
	 */
	final void sendDeviceMessage(CameraItem item, int state, String version, String description) {
		UpgradeInfo info = new UpgradeInfo();
		info.item = item;
		info.title = version;
		info.message = description;
		Message msg = handler.obtainMessage(MSG_UPDATE_DIALOG);
		msg.obj = info;
		msg.arg1 = state;
		handler.sendMessage(msg);
	}

	private static final int MSG_UPDATE_DIALOG = 101;
	/**
	 * State 100 gives a dialog titled with the version and showing the description. State 101
	 * gives a fixed upgrade tip. Any other state shows a fresh dialog with nothing set here. In
	 * both set variants, "resume play" goes through connectDevice before the player opens.
	 */
	private void showUpgradeDialog(final UpgradeInfo info,int state) {
		upgradeDialog = new CommonDialog(mActivity);
		if(state==100){
			upgradeDialog.clearButtons();
			upgradeDialog.setTitleText(info.title).setContentText(info.message);
			upgradeDialog.addButton(R.string.goto_upgrade, new OnDialogClickListner() {
					@Override
					public void click(CommonDialog cd) {
						cd.dismiss();
						openUpgradeSettings(info.item);
					}
				}
			);
			upgradeDialog.addButton(R.string.resume_play, new OnDialogClickListner() {
					@Override
					public void click(CommonDialog cd) {
						cd.dismiss();
						connectDevice(info.item);
					}
				}
			);
			upgradeDialog.addButton(R.string.ignore, new OnDialogClickListner() {
					@Override
					public void click(CommonDialog cd) {
						cd.dismiss();
					}
				}
			);
		}else if(state==101){
				upgradeDialog.clearButtons();
				upgradeDialog.setContentText(R.string.upgrade_ipc_tip);
				upgradeDialog.addButton(R.string.dialog_ok, new OnDialogClickListner() {
						@Override
						public void click(CommonDialog cd) {
							cd.dismiss();
						}
					}
				);
				upgradeDialog.addButton(R.string.resume_play, new OnDialogClickListner() {
						@Override
						public void click(CommonDialog cd) {
							cd.dismiss();
							connectDevice(info.item);
						}
					}
				);
			upgradeDialog.addButton(R.string.ignore, new OnDialogClickListner() {
					@Override
					public void click(CommonDialog cd) {
						cd.dismiss();
					}
				}
			);
		}
		upgradeDialog.show();
	}
}
