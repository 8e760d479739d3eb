/*
 * Shows the current account's saved photos and videos grouped by day, and lets the user select
 * days and delete them. After the account check and view injection, loadPhotos scans two
 * directories into filesByDate. buildItems turns that map into a list of alternating header and
 * group rows, and refreshList installs a fresh PhotoAdapter over that list. A MediaMonitor shares
 * the same map and triggers refreshList when it notifies. Deletion first removes selected days
 * from the map and from disk, then hands the header and group row pairs to SelectionHelper, whose
 * callback rebuilds the list.
 */
package com.pelrelio.activity.main;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.base.FileSuffix;
import com.pelrelio.media.MediaMonitor;
import com.pelrelio.media.MonitorRegistry;
import com.pelrelio.model.MediaFileInfo;
import com.pelrelio.myutil.AlarmTimeUtil;
import com.pelrelio.myutil.file.FilePathUtil;
import com.pelrelio.myview.selection.ListSelectionView;
import com.pelrelio.myview.selection.SelectionHelper;
import com.pelrelio.myview.selection.SelectionHelper.Entry;
import com.pelrelio.myview.selection.SelectionListener;
import com.pelrelio.widget.dialog.CommonDialog;
import com.pelrelio.widget.dialog.OnDCClickListener;
import com.pelrelio.widget.adapter.ListItem;
import com.pelrelio.widget.pinnedSectionListView.PinnedSectionListView;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.handler.BaseHandler;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class V2PhotoFragment extends BaseFragment {
	@ViewInject(R.id.v2_tv_delete_all)
	TextView deleteAllView;
	@ViewInject(R.id.v2_photo_listv)
	PinnedSectionListView listView;
	@ViewInject(R.id.v2_tv_addlayout)
	RelativeLayout addLayout;
	@ViewInject(R.id.v2_tv_title)
	private TextView titleView;
	private CommonDialog dialog;
	TextView selectView;
	/**
	 * Rows as built by buildItems: each DateHeaderItem is immediately followed by its day's
	 * PhotoGroupItem, so a group at index i has its header at i - 1.
	 */
	List<ListItem> items = new ArrayList<ListItem>();
	/**
	 * Keys are the day strings from AlarmTimeUtil.formatDate, and DateKeyComparator parses them as
	 * yyyy-MM-dd; each value holds that day's files.
	 */
	HashMap<String, ArrayList<MediaFileInfo>> filesByDate = new HashMap<String, ArrayList<MediaFileInfo>>();
	private MediaMonitor mediaMonitor;
	private SelectionHelper selectionHelper;
	/**
	 * Replaced by a new instance on every refreshList, so select mode never carries over to a
	 * rebuilt list.
	 */
	PhotoAdapter photoAdapter;
	/**
	 * MediaMonitor notifications are funnelled through mMainHandler because refreshList replaces
	 * the list adapter.
	 */
	private Observer monitorObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					refreshList();
				}
			});
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_v2_photo, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Returning before ViewUtils.inject leaves the injected views null, so nothing after this
		// point may run without an account.
		if (pelrelioSystem.xmGetCurAccount() == null) {
			mActivity.finish();
			return;
		}
		ViewUtils.inject(this, view);
		titleView.setText(R.string.ablum);
		initAddLayout();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (pelrelioSystem.xmGetCurAccount() == null) {
			mActivity.finish();
			return;
		}
		initBase();
		setupList();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (mediaMonitor != null)
			mediaMonitor.deleteObserver(monitorObserver);
		super.onDestroy();
	}

	private void setupList() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				loadPhotos();
			}
		});

		// Row removal goes through SelectionHelper, which reports back through selectionListener
		// so the list is rebuilt after rows are removed.
		selectionHelper = new SelectionHelper(
				new ListSelectionView(listView), selectionListener);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions index items directly, so the adapter must be the one built from the
				// current items list. Taps only toggle selection while the adapter is in select
				// mode.
				ListItem item = items.get(position);
				if (photoAdapter != null && photoAdapter.isSelectMode()
						&& item instanceof PhotoGroupItem) {
					PhotoGroupItem group = (PhotoGroupItem) item;
					group.setSelected(!group.isSelected());
					photoAdapter.notifyDataSetChanged();
					refreshUi();
				}
			}
		});

	}

	SelectionListener selectionListener = new SelectionListener() {
		@Override
		public void onItemsRemoved() {
			refreshList();
		}
	};

	/**
	 * Only group rows count, so the result is the number of selected days, not files.
	 */
	final int countSelected() {
		int count = 0;
		for (ListItem item : items) {
			if ((item instanceof PhotoGroupItem) && ((PhotoGroupItem) item).isSelected())
				++count;
		}
		return count;
	}

	final void selectAll() {
		for (ListItem item : items) {
			if (item instanceof PhotoGroupItem)
				((PhotoGroupItem) item).setSelected(true);
		}
	}

	private void deselectAll() {
		for (ListItem item : items) {
			if (item instanceof PhotoGroupItem)
				((PhotoGroupItem) item).setSelected(false);
		}
	}

	final void buildItems() {
		items.clear();

		// DateKeyComparator puts later days first, so the newest day is the top section.
		Object[] keys = filesByDate.keySet().toArray(); // 按时间对key降序排列
		Arrays.sort(keys, new DateKeyComparator());

		for (int i = 0; i < keys.length; i++) {
			String key = (String) keys[i];
			// 对val降序排列
			ByTimeDescComparator byTimeDescComparator = new ByTimeDescComparator();
			ArrayList<MediaFileInfo> files = filesByDate.get(keys[i]);
			Collections.sort(files, byTimeDescComparator);

			// Each day list was just sorted newest first, and addFile never stores an empty list,
			// so index 0 is the day's most recent file.
			MediaFileInfo file = files.get(0);

			long fileTime = file.getLastModified();

			String desc = String.format(
					mActivity.getString(R.string.the_last_picture_happened_at),
					AlarmTimeUtil.formatDateTime(fileTime));

			// Adding the header before the group keeps the i - 1 pairing that removeSelected and
			// removeSelectedRows depend on.
			items.add(new DateHeaderItem(key, desc));
			PlayInfo info = resolvePlayInfo(files);
			items.add(new PhotoGroupItem(files.size(), info.path, info.isCloud,info.encrypted));
		}
	}

	final void refreshList() {
		// the new adapter starts outside select mode, so the header leaves it too
		if (photoAdapter != null && photoAdapter.isSelectMode())
			toggleSelectMode();
		buildItems();
		photoAdapter = new PhotoAdapter(items);
		listView.setAdapter(photoAdapter);
		refreshUi();
	}

	final void loadPhotos() {
		// Drops the monitor registered by an earlier load so only one MediaMonitor stays
		// registered under this tag.
		if (MonitorRegistry.get("TAG_Media_MONITOR") != null)
			MonitorRegistry.remove("TAG_Media_MONITOR");
		XmAccount xmAccount = pelrelioSystem.xmGetCurAccount();
		if (xmAccount == null)
			return;
		String wifiPath = FilePathUtil.getWifiPhotoDir(xmAccount.getmUsername());
		// Both directories feed the same map, so a day with files in both folders becomes a single
		// section.
		scanDirectory(FilePathUtil.getPhotoDir(xmAccount.getmUsername()));
		scanDirectory(wifiPath);
		// The refresh is posted only after both scans have filled filesByDate.
		handler.post(new Runnable() {
			@Override
			public void run() {
				refreshList();
			}
		});
		// The monitor receives the same map instance, so changes it makes are what refreshList
		// rebuilds from.
		if (filesByDate != null) {
			mediaMonitor = new MediaMonitor(filesByDate, mActivity);
			MonitorRegistry.put("TAG_Media_MONITOR", mediaMonitor);
			mediaMonitor.addObserver(monitorObserver);
		}
	}

	private void scanDirectory(String rootDirectory) {
		File file = new File(rootDirectory);
		File[] files = file.listFiles();
		// listFiles gives null when the directory is missing or cannot be read; the scan then only
		// updates the select button's visibility.
		if (files == null) {
			refreshUi();
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (StringUtil.checkFileEnd(files[i].getName(),
					FileSuffix.ALL_MEDIA)) {
				MediaFileInfo fileInfo = new MediaFileInfo();
				fileInfo.setPath(files[i].getAbsolutePath());
				fileInfo.setName(files[i].getName());
				fileInfo.setLastModified(files[i].lastModified());
				// The day key is derived from the modification time, so a file's section is the
				// day it was last modified.
				fileInfo.setDateKey(AlarmTimeUtil.formatDate(files[i]
						.lastModified()));
				addFile(fileInfo);
			}
		}
	}

	private void addFile(MediaFileInfo file) {
		ArrayList<MediaFileInfo> dayFiles = filesByDate.get(file.getDateKey());
		if (dayFiles == null) {
			ArrayList<MediaFileInfo> newDayFiles = new ArrayList<MediaFileInfo>();
			newDayFiles.add(file);
			filesByDate.put(file.getDateKey(), newDayFiles);
		} else {
			dayFiles.add(file);
		}
	}

	private void initAddLayout() {
		addLayout.setVisibility(View.VISIBLE);
		addLayout.removeAllViews();
		addLayout.setGravity(Gravity.CENTER);
		selectView = new TextView(getActivity());
		selectView.setText(getResources().getString(R.string.select));
		selectView.setTextColor(Color.WHITE);
		selectView.setTextSize(16);
		addLayout.addView(selectView);
		addLayout.setOnClickListener(this);
		deleteAllView.setOnClickListener(this);
	}

	private class PlayInfo {
		String path;
		boolean isCloud, encrypted;

		PlayInfo(String path, boolean isCloud, boolean encrypted) {
			this.path = path;
			this.isCloud = isCloud;
			this.encrypted = encrypted;
		}
	}

	private PlayInfo resolvePlayInfo(ArrayList<MediaFileInfo> files) {
		boolean isCloudFile = false;
		String path = "";
		boolean isEncrypted = false;
		// Goes through files newest first. The first local video that still exists on disk wins.
		// Otherwise the first cloud video wins and sets the cloud flag. The loop stops early if
		// there is no current account.
		if (files != null && files.size() > 0) { // 获取图片文件
			for (MediaFileInfo file : files) {
				if (XmSystem.getInstance().xmGetCurAccount() == null) {
					break;
				} else if (StringUtil.checkFileEnd(file.getName(),
						FileSuffix.LOCAL_VIDEO)) {
					File videoFile = new File(file.getPath());
					if (!videoFile.exists()) {
						continue;
					}
					path = file.getPath();
					break;
				} else if (StringUtil.checkFileEnd(file.getName(),
						FileSuffix.CLOUD_VIDEO)) {
					isCloudFile = true;
					path = file.getPath();
					break;
				}
			}

			// With no qualifying video the newest file is used. For an empty or null list the path
			// stays empty and is still passed to the security check.
			if (path.equals("")) {
				path = files.get(0).getPath();
			}
		}

		IXmFilePlayCtrl ctrl = pelrelioSystem.xmGetFilePlayController();
		// Any nonzero security type from the play controller marks the group as encrypted.
		if (ctrl != null
				&& ctrl.getFileSecurityType(path) != 0) {
			isEncrypted = true;
		}

		return new PlayInfo(path, isCloudFile, isEncrypted);
	}

	// 根据最新修改的时间对文件降序排列
	private class ByTimeDescComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			MediaFileInfo lhsFile = (MediaFileInfo) lhs;
			MediaFileInfo rhsFile = (MediaFileInfo) rhs;
			// Subtracting lhs from rhs gives a positive result when rhs is newer, so newer files
			// sort ahead.
			return (int) (rhsFile.getLastModified() - lhsFile.getLastModified());
		}
	}

	private class DateKeyComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			// Returns 1 when lhs is the earlier day, 0 when both are the same day, and -1 when lhs
			// is later. A key that fails to parse also yields -1.
			int res = -1;
			String lhsKey = (String) lhs;
			String rhsKey = (String) rhs;
			Date date1 = null;
			Date date2 = null;
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			try {
				date1 = dateFormat.parse(lhsKey);
				date2 = dateFormat.parse(rhsKey);
				if (date1.getTime() <= date2.getTime()) {
					res = 0;
				}
				if (date1.getTime() < date2.getTime()) {
					res = 1;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return res;
		}
	}

	private void toggleSelectMode() {
		// Clears all selections whichever way the mode flips, so entering or leaving select mode
		// starts with nothing selected.
		deselectAll();
		if (photoAdapter != null) {
			if (!photoAdapter.isSelectMode()) {
				photoAdapter.setSelectMode(true);
				selectView.setText(R.string.cancel);
				deleteAllView.setVisibility(View.VISIBLE);
				deleteAllView.setText(R.string.delete_all);
				photoAdapter.notifyDataSetChanged();
			} else {
				photoAdapter.setSelectMode(false);
				selectView.setText(R.string.select);
				deleteAllView.setVisibility(View.INVISIBLE);
				photoAdapter.notifyDataSetChanged();
			}
		}
	}

	private void showDeleteDialog() {
		dialog = mActivity.createConfirmDialog(R.string.reminder,
				R.string.are_you_sure_you_want_to_delete_these_items,
				null, null, new OnDCClickListener() {
					@Override
					public void DCLeftBtnClick() {
						dialog.dismiss();
					}

					@Override
					public void DCRightBtnClick() {
						// "delete all" with nothing selected deletes every day
						if (countSelected() == 0)
							selectAll();
						removeSelectedRows();
						dialog.dismiss();
					}
				}, null);
		dialog.show();
	}

	private void removeSelected(final boolean deleteFiles) {
		if (items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				ListItem item = items.get(i);
				if ((item instanceof PhotoGroupItem)) {
					if (((PhotoGroupItem) item).isSelected()) {
						// Relies on the header sitting directly before its group to find the map
						// key for this day.
						String keyDate = ((DateHeaderItem) items.get(i - 1)).getDateKey();
						final ArrayList<MediaFileInfo> dayFiles = filesByDate.get(keyDate);
						if (dayFiles == null)
							return; // 该日期的文件已被移除

						if (deleteFiles) {
							if (dayFiles != null) {
								// Files are deleted later on mMainHandler, which works from the
								// list captured here.
								mMainHandler.post(new Runnable() {
									@Override
									public void run() {
										for (MediaFileInfo file : dayFiles) {
											deleteFile(file.getPath());
										}
									}
								});
							}
						}
						// The map entry is removed right away while file deletion waits on
						// mMainHandler, so the deletion runs against the list captured above.
						filesByDate.remove(keyDate);
					}
				}
			}
		}
	}

	/**
	 * removeSelected must run first: it reads the selection flags and headers before the rows are
	 * handed to SelectionHelper. Each selected day contributes its group at i and its header at i
	 * - 1.
	 */
	final void removeSelectedRows() {
		removeSelected(true);
		ArrayList<Entry> removals = new ArrayList<Entry>();
		if (items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				ListItem item = items.get(i);
				if ((item instanceof PhotoGroupItem)) {
					if (((PhotoGroupItem) item).isSelected()) {
						removals.add(new Entry(i, items.get(i)));
						removals.add(new Entry(i - 1, items
								.get(i - 1)));
					}
				}
			}
			selectionHelper.removeEntries(removals);
		}
	}

	final void deleteFile(String path) {
		new File(path).delete();
		// Also removes the path's row from MediaStore's external video table.
		mActivity.getContentResolver().delete(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				MediaStore.MediaColumns.DATA + "=?", new String[] { path });
		// Asks the media scanner to rescan the path so other apps stop showing the deleted file.
		Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
		Uri mediaUri = Uri.fromFile(new File(path));
		intent.setData(mediaUri);
		mActivity.sendBroadcast(intent);
	}

	final void refreshUi() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The select button is hidden when there are no rows to select.
				addLayout.setVisibility(items.isEmpty() ? View.INVISIBLE : View.VISIBLE);
			}
		});
	}

	private static class PhotoHandler extends BaseHandler<V2PhotoFragment> {
		public PhotoHandler(V2PhotoFragment fragment) {
			super(fragment);
		}
	}

	Handler handler = new PhotoHandler(this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v2_tv_addlayout:
			toggleSelectMode();
			break;
		case R.id.v2_tv_delete_all:
			// The dialog opens when the button reads delete_all or when at least one day is
			// selected. With nothing selected, the confirm handler then selects every day.
			if (deleteAllView.getText().toString()
					.equals(getResources().getString(R.string.delete_all))
					|| countSelected() != 0) {
				showDeleteDialog();
			}
			break;
		default:
			break;
		}
	}
}
