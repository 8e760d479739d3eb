/*
 * Shows the current account's stored alarms grouped into eight time ranges, one date header row
 * plus one count row per non-empty range, in a pinned-section list, and lets the user tick ranges
 * and delete every alarm in them. queryAlarmCounts fills the per-range count and latest-time
 * arrays from the alarm DAO after purging alarms whose device is gone or has owner type 1 or 2.
 * Reloads are requested through message 1001 on mSubThreadHandler and finish by posting to
 * mHandler. Select mode is shared state between the header, the adapter and the delete path:
 * isSelectMode, mSelectItems and mAlarmViewItems. onViewCreated must inject views and fetch
 * mDeviceMonitor before setupHeader, which reads it.
 */
package com.pelrelio.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.db.DaoProvider;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.media.MonitorRegistry;
import com.pelrelio.model.CameraItem;
import com.pelrelio.monitor.DeviceMonitor;
import com.pelrelio.myutil.AlarmTimeUtil;
import com.pelrelio.myutil.log.DebugLogger;
import com.pelrelio.myview.selection.ListSelectionView;
import com.pelrelio.myview.selection.SelectionHelper;
import com.pelrelio.myview.selection.SelectionListener;
import com.pelrelio.widget.adapter.BaseListAdapter;
import com.pelrelio.widget.adapter.ListItem;
import com.pelrelio.widget.dialog.CommonDialog;
import com.pelrelio.widget.pinnedSectionListView.PinnedSectionAdapter;
import com.pelrelio.widget.pinnedSectionListView.PinnedSectionListView;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.TimeUtil;
import com.nordaren.utils.handler.BaseHandler;
import com.nordaren.utils.handler.BaseThreadHandler;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements AlarmReloadable through requestReload, which queues the debounced reload message.
 */
public class V2AlarmFragment extends BaseFragment implements AlarmReloadable {
    // title
    @ViewInject(value = R.id.v2_tv_title)
    private TextView tv_title;
    // alarm listview
    @ViewInject(value = R.id.v2_alarm_listv)
    private PinnedSectionListView listv_alarms;
    // alarm items
    List<ListItem> mAlarmViewItems;
    /**
     * Holds the TimeRangeItem rows ticked in select mode; the adapter draws a checked icon for
     * rows it contains, and deleteSelectedFromDb drops entries once their alarms are gone.
     */
    List<ListItem> mSelectItems;
    /**
     * Scratch list of indexes into mSelectItems gathered during one delete pass and cleared at its
     * end.
     */
    private List<Integer> mDelPosition;
    /**
     * Built in setupListView over mAlarmViewItems itself, so changes to that list show after
     * notifyDataSetChanged.
     */
    AlarmAdapter alarmAdapter;
    // db
    private IAlarmDao iAlarmDao;
    /**
     * Both DAOs stay null until the first queryAlarmCounts call creates them.
     */
    private INewAlarmDao iNewAlarmDao;
    // empty view
    @ViewInject(value = R.id.lay_alarm_none)
    private LinearLayout layout_no_alarm;
    /**
     * Container of the select/cancel text; it is registered with this as click listener, so taps
     * arrive in onClick.
     */
    @ViewInject(R.id.v2_tv_addlayout)
    private RelativeLayout v2_tv_addlayout;

    /**
     * Fills the header: tv_change goes into v2_tv_addlayout and the icon frame into
     * v2_tv_delete_layout, whose content later swaps with tv_delete. It ends with
     * updateSelectVisibility, so mDeviceMonitor must already be set.
     */
    private void setupHeader() {
        // MATCH_PARENT params let the icon frame fill the delete slot; the centered WRAP_CONTENT
        // params are reused for the icon and for tv_delete.
        mLayoutParamsMA = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mLayoutParamsWC = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        v2_tv_addlayout.setVisibility(View.VISIBLE);
        v2_tv_addlayout.setOnClickListener(this);
        // Clearing first means a repeated call does not stack a second tv_change.
        v2_tv_addlayout.removeAllViews();
        v2_tv_addlayout.setGravity(Gravity.CENTER);

        tv_change = new TextView(getActivity());
        tv_delete = new TextView(getActivity());
        areaSetIcon = new ImageView(getActivity());
        mFrameLayout = new FrameLayout(mActivity);
        mFrameLayout.addView(areaSetIcon, mLayoutParamsWC);

        // INVISIBLE rather than GONE keeps the slot's space in the header for demo accounts.
        if (XmSystem.getInstance().xmGetCurAccount().isDemo()) {
            v2_tv_delete_layout.setVisibility(View.INVISIBLE);
        }

        // 添加图标
        areaSetIcon.setImageResource(R.drawable.area_set);
        // The click listener sits on the frame, not the icon, so the whole MATCH_PARENT slot
        // responds.
        mFrameLayout.setOnClickListener(new AreaSetClickListener(this));
        // 创建改变按钮
        tv_change.setText(getResources().getString(R.string.select));
        tv_change.setTextColor(Color.WHITE);
        tv_change.setTextSize(16);
        // setLines(2) fixes the view height at two lines whatever text it shows.
        tv_change.setLines(2);
        tv_change.setGravity(Gravity.CENTER);
        v2_tv_addlayout.addView(tv_change);
        // 删除控件
        v2_tv_delete_layout.addView(mFrameLayout, mLayoutParamsMA);

        // tv_delete is not attached yet; it enters v2_tv_delete_layout only when select mode
        // starts.
        tv_delete.setOnClickListener(new DeleteClickListener(this));

        updateSelectVisibility();


    }

    // select icon
    FrameLayout mFrameLayout;
    // select mode text
    TextView tv_change;
    // del key
    @ViewInject(R.id.v2_tv_delete_layout)
    FrameLayout v2_tv_delete_layout;
    // del alert
    private CommonDialog deleteDialog;
    // layout ctl
    private FrameLayout.LayoutParams mLayoutParamsWC;
    FrameLayout.LayoutParams mLayoutParamsMA;
    // edit ctl
    TextView tv_delete;

    private ImageView areaSetIcon;
    DeviceMonitor mDeviceMonitor;
    SelectionHelper mAlarmSelectHelper;

    // selection listener
    SelectionListener mAddSelectionListener;

    private V2AlarmFragment.AlarmDeleteReceiver alarmDeleteReceiver;

    /**
     * Hides the icon frame when the monitor has no devices or none with owner type 0. Example:
     * owner types [1, 2] leave the flag false, so the frame goes GONE; [2, 0] sets it true and the
     * frame is left as it was. It only ever hides the frame.
     */
    private void updateSelectVisibility() {
        // 如果没有自己的设备，不显示编辑按钮
        List<CameraItem> devices = mDeviceMonitor.getDevices();
        if (devices != null && devices.size() > 0) {
            boolean isAtLeastOneOwned = false;
            for (CameraItem item : devices) {
                // One owner-type-0 device is enough to set the flag.
                if (item.getDevice().getmOwnerType() == 0) {
                    isAtLeastOneOwned = true;
                    continue;
                }
            }
            if (!isAtLeastOneOwned) {
                mFrameLayout.setVisibility(View.GONE);
            }
        } else {
            mFrameLayout.setVisibility(View.GONE);
        }
    }

    // alarm time ranges
    long[][] mTimeRange = new long[2][8];
    // alarm time text
    String[] mAlarmTimeStrs = new String[8];
    // alarm counts in differ Dur
    int[] mAlarmCounts = new int[8];
    // alarm last times
    private int[] mLastTimes = new int[8];
    // alarm last times text
    String[] mLastTimeStr = new String[8];
    // handles the reload message
    private AlarmMessageCallback mReloadCallback = new AlarmMessageCallback();
    /**
     * Set only when the host activity implements OnKeyBackListener, otherwise null.
     */
    OnKeyBackListener mKeyBack;

    /**
     * The listener exists from construction because setupListView hands mAddSelectionListener to
     * SelectionHelper.
     */
    public V2AlarmFragment() {
        mAddSelectionListener = new AlarmSelectionListener(this);
    }

    // 是否处于选择模式
    boolean isSelectMode = false;

    /**
     * reloadAlarms posts ReloadAlarmsRunnable here after the database queries finish.
     */
    AlarmHandler mHandler = new AlarmHandler(this);

    // 告警删除广播接收器
    private class AlarmDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter built in registerDeleteReceiver admits only this action, so any delivered
            // broadcast reaches onAlarmDeleted.
            if (intent.getAction().equals("ALARM_DELETE_ACTION"))
                onAlarmDeleted();
        }
    }
    /**
     * attachToRoot is false; the fragment machinery attaches the returned view to container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_v2_alarm, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection must come first: setupHeader and the title code below use the @ViewInject
        // fields.
        ViewUtils.inject(this, view);

        // Without a current account the activity finishes and no lists, receiver or header are
        // created.
        if (pelrelioSystem.xmGetCurAccount() == null) {
            mActivity.finish();
            return;
        }
        if (getActivity() instanceof OnKeyBackListener) {
            mKeyBack = (OnKeyBackListener) getActivity();
        }
        // mReloadCallback handles message 1001, which requestReload sends to mSubThreadHandler.
        setSubThreadCallback(mReloadCallback);

        // Must be fetched before setupHeader, whose updateSelectVisibility reads the device list.
        mDeviceMonitor = (DeviceMonitor) MonitorRegistry.get("TAG_DEV_MONITOR");
        // bar
        setupHeader();
        // title
        tv_title.setText(R.string.alarmswitch);
        // A second call returns early while a receiver is already held.
        registerDeleteReceiver();
        // The lists exist before loadAlarms so the posted loader and the adapter find them.
        mAlarmViewItems = new ArrayList<>();
        mSelectItems = new ArrayList<>();
        mDelPosition = new ArrayList<>();
        // load alarms
        loadAlarms();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated in the fragment lifecycle and looks the monitor up again.
        mDeviceMonitor = (DeviceMonitor) MonitorRegistry.get("TAG_DEV_MONITOR");
    }

    /**
     * Binds adapter and SelectionHelper to the list view; toggleSelectMode and removeSelectedItems
     * use alarmAdapter and mAlarmSelectHelper, so this must run before them.
     */
    final void setupListView() {
        // set listv
        alarmAdapter = new AlarmAdapter(mAlarmViewItems);
        listv_alarms.setAdapter(alarmAdapter);

        mAlarmSelectHelper = new SelectionHelper(new ListSelectionView(listv_alarms), mAddSelectionListener);
        listv_alarms.setOnItemClickListener(new ListItemClickListener(this));
    }

    private void loadAlarms() {
        // Shows the loading indicator, then hands the work to LoadAlarmsRunnable on
        // mSubThreadHandler.
        mActivity.showLoading();
        mSubThreadHandler.post(new LoadAlarmsRunnable(this));
    }

    /**
     * Counts alarms in one query from the start of range 7 to the end of range 0 and needs
     * iAlarmDao from queryAlarmCounts. A count of 0 shows the empty layout, hides list and header
     * controls, and leaves select mode.
     */
    final void refreshEmptyState() {
        int count = iAlarmDao.queryCountByTime(pelrelioSystem.xmGetCurAccount().getmUserId(), mTimeRange[0][7],
                mTimeRange[1][0]);
        if (count <= 0) {
            layout_no_alarm.setVisibility(View.VISIBLE);
            listv_alarms.setVisibility(View.GONE);
            v2_tv_addlayout.setVisibility(View.INVISIBLE);
            tv_delete.setVisibility(View.INVISIBLE);
            tv_change.setText(R.string.select);
            // 退出选择模式
            isSelectMode = false;
            mSelectItems.clear();
            // removeAllViews detaches mFrameLayout first; adding a view that still has a parent
            // throws IllegalStateException.
            v2_tv_delete_layout.removeAllViews();
            v2_tv_delete_layout.addView(mFrameLayout, mLayoutParamsMA);
        } else {
            layout_no_alarm.setVisibility(View.GONE);
            listv_alarms.setVisibility(View.VISIBLE);
            v2_tv_addlayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * bindItem fills TimeRangeItem rows and bindGroup fills DateGroupItem rows; other ListItem
     * kinds are left as inflated.
     */
    class AlarmAdapter extends PinnedSectionAdapter<ListItem> {

        AlarmAdapter(List<ListItem> dataArray) {
            super(dataArray, R.layout.item_photo, R.layout.item_date_group);
        }

        @Override
        public void bindItem(BaseListAdapter.ViewHolder holder, ListItem listItem) {
            if (listItem instanceof TimeRangeItem) {
                if (holder != null) {
                    TimeRangeItem timeRangeItem = (TimeRangeItem) listItem;
                    TextView tv_photo_count_str = (TextView) holder.getView(R.id.tv_photo_count_str);
                    RelativeLayout rl_photo_bk = (RelativeLayout) holder.getView(R.id.rel_background);
                    ImageView iv_check = (ImageView) holder.getView(R.id.iv_check);
                    RelativeLayout left_sig_line = (RelativeLayout) holder.getView(R.id.left_sig_line);
                    // set count
                    if (tv_photo_count_str != null) {
                        // The range's count is substituted into the total_alarm_str format.
                        tv_photo_count_str.setText("" + String.format(getContext().getString(R.string.total_alarm_str),
                                timeRangeItem.count));
                    }
                    left_sig_line.setVisibility(View.VISIBLE);
                    rl_photo_bk.setBackgroundColor(V2AlarmFragment.this.getResources().getColor(R.color.color_white));
                    // The icon first shows unticked in select mode or an arrow otherwise, then
                    // turns checked if the row is in mSelectItems.
                    if (isSelectMode) {
                        iv_check.setImageResource(R.drawable.nocheck);
                    } else {
                        iv_check.setImageResource(R.drawable.alarm_next);
                    }
                    /* 控制勾选项 */
                    for (int i = 0; i < mSelectItems.size(); i++) {
                        if (mSelectItems.contains(timeRangeItem)) {
                            iv_check.setImageResource(R.drawable.checked);
                        }
                    }
                }
            }
        }

        @Override
        public void bindGroup(BaseListAdapter.ViewHolder holder, ListItem listItem) {
            if (listItem instanceof DateGroupItem) {
                if (holder != null) {
                    DateGroupItem dateGroupItem = (DateGroupItem) listItem;
                    TextView tv_group_date = (TextView) holder.getView(R.id.tv_group_date);
                    TextView tv_last_date = (TextView) holder.getView(R.id.tv_last_date);
                    if (tv_group_date != null) {
                        tv_group_date.setText(dateGroupItem.date);
                    }
                    // A non-empty lastTime must contain a space, since index 1 is read: for "D
                    // 12:30:00" only "12:30:00" is shown.
                    if (!TextUtils.isEmpty(dateGroupItem.lastTime)) {
                        tv_last_date.setVisibility(View.VISIBLE);
                        String[] dateArr = dateGroupItem.lastTime.split(" ");
                        tv_last_date.setText("" + String.format(getContext().getString(R.string.the_last_picture_happened_at),
                                dateArr[1]));
                    } else {
                        tv_last_date.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Lazily creates both DAOs, purges invalid alarms, recomputes ranges and titles, then per
     * range reads the count and, for non-empty ranges, the latest time.
     */
    final void queryAlarmCounts() {
        // iNewAlarmDao is created before removeInvalidAlarms runs, because that method uses it
        // whenever iAlarmDao is set.
        if (iNewAlarmDao == null) {
            iNewAlarmDao = DaoProvider.getNewAlarmDao(getActivity());
        }
        if (iAlarmDao == null) {
            iAlarmDao = DaoProvider.getAlarmDao(getActivity().getApplicationContext());
        }
        // Purging before counting keeps removed alarms out of the counts.
        removeInvalidAlarms();
        try {
            mTimeRange = AlarmTimeUtil.getTimeRanges();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mAlarmTimeStrs = AlarmTimeUtil.getRangeTitles(getActivity().getApplicationContext());
        for (int i = 0; i < mAlarmCounts.length; i++) {
            mAlarmCounts[i] = iAlarmDao.queryCountByTime(pelrelioSystem.xmGetCurAccount().getmUserId(), mTimeRange[0][i],
                    mTimeRange[1][i]);
        }
        for (int i = 0; i < mAlarmCounts.length; i++) {
            // Only non-empty ranges get a latest time, converted to text by TimeUtil.int2String.
            if (mAlarmCounts[i] != 0) {
                mLastTimes[i] = iAlarmDao.queryLatestTime(pelrelioSystem.xmGetCurAccount().getmUserId(),
                        mTimeRange[0][i], mTimeRange[1][i]);
                mLastTimeStr[i] = TimeUtil.int2String(mLastTimes[i]);
            }
        }
    }
    // 删除设备已不存在或设备归属类型为1、2的告警消息
    private void removeInvalidAlarms() {
        if (iAlarmDao == null) {
            return;
        }
        // 查询所有当前登录账号的告警消息
        ArrayList<DbXmAlarm> dbXmAlarms = (ArrayList<DbXmAlarm>) iAlarmDao.queryAllByUserId(pelrelioSystem.xmGetCurAccount().getmUserId());
        if (dbXmAlarms == null) {
            return;
        }
        for (DbXmAlarm dbXmAlarm : dbXmAlarms) {
            // No device found for the alarm's camera id means the alarm is removed from both
            // tables.
            XmDevice xmDevice = pelrelioSystem.xmFindDevice(dbXmAlarm.getCameraId());
            if (xmDevice == null) {
                iAlarmDao.removeByRecordId(dbXmAlarm.getRecordId());
                iNewAlarmDao.deleteByRecord(dbXmAlarm.getRecordId());
            } else {
                // Owner type 0, the type updateSelectVisibility looks for, is kept.
                if (xmDevice.getmOwnerType() == 1
                        || xmDevice.getmOwnerType() == 2) {
                    iAlarmDao.removeByRecordId(dbXmAlarm.getRecordId());
                    iNewAlarmDao.deleteByRecord(dbXmAlarm.getRecordId());
                }
            }
        }
    }

    @Override
    public void requestReload(boolean now) {
        // Dropping the pending message first collapses a burst of calls into one reload: three
        // calls 30 ms apart with now false yield one reload about 100 ms after the last.
        mSubThreadHandler.removeMessages(1001);
        Message msg = mSubThreadHandler.obtainMessage(1001);
        mSubThreadHandler.sendMessageDelayed(msg, (now ? 0 : 100));
    }

    /**
     * The queries run where message 1001 is handled; only the result step is posted to mHandler.
     */
    final void reloadAlarms() {
        queryAlarmCounts();
        mHandler.post(new ReloadAlarmsRunnable(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting makes ResumeRefreshRunnable run after onResume has returned.
        mMainHandler.post(new ResumeRefreshRunnable(this));
    }

    /**
     * Returns false for every message, including the handled code 1001.
     */
    private class AlarmMessageCallback implements BaseThreadHandler.SafeCallback {

        @Override
        public boolean safeHandleMessage(Object obj, Message msg) {
            switch (msg.what) {
                case 1001:
                    reloadAlarms();
                    break;
            }
            return false;
        }
    }



    /**
     * v2_tv_addlayout is the only view registered with this listener in the fragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v2_tv_addlayout:
                toggleSelectMode();
                break;
            default:
                break;
        }
    }

    /**
     * Entering select mode puts tv_delete in the delete slot with a "selected/total" label;
     * leaving clears the selection and restores the icon frame. Both end with notifyDataSetChanged
     * so rows redraw their check icons.
     */
    private void toggleSelectMode() {
        if (!isSelectMode) {
            isSelectMode = true;
            tv_change.setText(R.string.cancel);
            v2_tv_delete_layout.removeAllViews();
            v2_tv_delete_layout.addView(tv_delete, mLayoutParamsWC);
            tv_delete.setVisibility(View.VISIBLE);
            tv_delete.setTextColor(getResources().getColor(R.color.color_white));
            tv_delete.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dimen_pelrelio_text_small));
            tv_delete.setGravity(Gravity.CENTER);
            // Each range takes two rows, a group header and an item, so rows/2 is the range count:
            // 16 rows give "0/8".
            tv_delete.setText(String.format(getString(R.string.delete_item),
                    mSelectItems.size() + "/" + mAlarmViewItems.size() / 2));
            alarmAdapter.notifyDataSetChanged();
        } else {
            isSelectMode = false;
            tv_change.setText(R.string.select);
            v2_tv_delete_layout.removeAllViews();
            v2_tv_delete_layout.addView(mFrameLayout, mLayoutParamsMA);
            this.mSelectItems.clear();
            alarmAdapter.notifyDataSetChanged();
        }
    }

    /**
     * DeleteConfirmListener receives the confirm action; the dialog is kept in deleteDialog.
     */
    final void showDeleteDialog() {
        deleteDialog = mActivity.createConfirmDialog(R.string.reminder,
                R.string.are_you_sure_you_want_to_delete_these_items, null, null, new DeleteConfirmListener(this),
                null);
        deleteDialog.show();
    }

    /**
     * For each selected row still listed, queues it and the row just before it, its group header,
     * as entries; example: a row at index 3 queues 2 and 3. A selected row must not sit at index
     * 0.
     */
    final void removeSelectedItems() {
        ArrayList<SelectionHelper.Entry> deleteItems = new ArrayList<>();
        if (mSelectItems.size() > 0) {
            for (int i = 0; i < mSelectItems.size(); i++) {
                if (mAlarmViewItems.contains(mSelectItems.get(i))) {
                    int index = mAlarmViewItems.indexOf(mSelectItems.get(i));
                    deleteItems.add(new SelectionHelper.Entry(index - 1, mAlarmViewItems.get(index - 1)));
                    deleteItems.add(new SelectionHelper.Entry(index, mAlarmViewItems.get(index)));
                }
            }
            // The database pass runs before removeEntries because it only handles selected items
            // still contained in mAlarmViewItems.
            deleteSelectedFromDb();
            mAlarmSelectHelper.removeEntries(deleteItems);
            // The label is rebuilt after the database pass has pruned mSelectItems.
            tv_delete.setText(String.format(getString(R.string.delete_item), mSelectItems.size() + "/" + mAlarmViewItems.size() / 2));
        }
    }

    // delete select items
    private void deleteSelectedFromDb() {
        // from db
        if (mSelectItems.size() > 0) {
            // Per selected range, deletes its alarm rows, their files and the new-alarm rows in
            // the same time span. A null query result returns at once, skipping the pruning below,
            // so the whole selection stays.
            for (int i = 0; i < mSelectItems.size(); i++) {
                if (mAlarmViewItems.contains(mSelectItems.get(i))) {
                    if (mSelectItems.get(i) instanceof TimeRangeItem) {
                        List<DbXmAlarm> alarms = iAlarmDao.queryByTime(pelrelioSystem.xmGetCurAccount().getmUserId(),
                                ((TimeRangeItem) mSelectItems.get(i)).getStart(),
                                ((TimeRangeItem) mSelectItems.get(i)).getEnd());
                        if (alarms == null) {
                            return;
                        }
                        DebugLogger.debug("alarm deleteall time begin{}--end{}--count{} ",
                                AlarmTimeUtil.formatTime(((TimeRangeItem) mSelectItems.get(i)).getStart() * 1000L),
                                AlarmTimeUtil.formatTime(((TimeRangeItem) mSelectItems.get(i)).getEnd() * 1000L), alarms.size());
                        iAlarmDao.remove(alarms);
                        deleteAlarmFiles(alarms);
                        // The long bounds are narrowed to int for this DAO call.
                        iNewAlarmDao.deleteByTime(pelrelioSystem.xmGetCurAccount().getmUserId(),
                                (int) ((TimeRangeItem) mSelectItems.get(i)).getStart(),
                                (int) ((TimeRangeItem) mSelectItems.get(i)).getEnd());
                    }
                    // The index is recorded for any listed item, so non-range items are pruned
                    // without database work.
                    this.mDelPosition.add(i);
                }
            }
        }
        // Removal happens after the loop so indexes into mSelectItems stay valid while being
        // gathered.
        List<ListItem> removeList = new ArrayList<>();
        for (int i = 0; i < this.mDelPosition.size(); i++) {
            removeList.add(mSelectItems.get(this.mDelPosition.get(i)));
        }
        mSelectItems.removeAll(removeList);
        this.mDelPosition.clear();
    }

    // delete alarm files
    private void deleteAlarmFiles(List<DbXmAlarm> alarms) {
        for (int i = 0; i < alarms.size(); i++) {
            if (StringUtil.isNotEmpty(alarms.get(i).getPath())) {
                File file = new File(alarms.get(i).getPath());
                if (file.exists()) {
                    file.delete();
                }

            }
        }
    }

    /**
     * One list row per time range, carrying its alarm count and the start and end used for queries
     * and deletion.
     */
    public static class TimeRangeItem extends ListItem {

        public int count;
        public long start, end;

        TimeRangeItem(int count, long start, long end) {
            this.count = count;
            this.start = start;
            this.end = end;
        }

        @Override
        public ItemType getItemType() {
            return ItemType.Item;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }

    }

    /**
     * Header row per range: date holds the range title, and an empty lastTime hides the
     * latest-alarm line.
     */
    public static class DateGroupItem extends ListItem {
        public String date;
        public String lastTime;

        DateGroupItem(String date, String lastTime) {
            this.date = date;
            this.lastTime = lastTime;
        }

        @Override
        public ItemType getItemType() {
            return ItemType.Group;
        }
    }

    /**
     * Unregistering is wrapped because it throws for a receiver never registered, as when
     * onViewCreated returned early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(alarmDeleteReceiver);
        } catch (Exception e) {
        }
    }

    // 注册删除告警成功广播接收器
    private void registerDeleteReceiver() {
        // One receiver for the fragment's life: a recreated view keeps it, onDestroy unregisters it.
        if (alarmDeleteReceiver != null) {
            return;
        }
        alarmDeleteReceiver = new V2AlarmFragment.AlarmDeleteReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ALARM_DELETE_ACTION");
        // Android 13 and later need the receiver marked; the action comes from this app only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(alarmDeleteReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(alarmDeleteReceiver, intentFilter);
        }
    }

    // 删除成功后的回调
    private void onAlarmDeleted() {
        mSubThreadHandler.post(new AlarmDeletedRunnable(this));
    }

    /**
     * Passes the fragment to BaseHandler; safeHandleMessage casts the held object back to
     * V2AlarmFragment and dispatchMessage forwards to the superclass handler.
     */
    static class AlarmHandler extends BaseHandler {

        public AlarmHandler(V2AlarmFragment fragment) {
            super(fragment);
        }

        public void dispatchMessage(V2AlarmFragment fragment, Message msg) {
            super.safeHandleMessage(fragment, msg);
        }

        @Override
        public void safeHandleMessage(Object obj, Message msg) {
            dispatchMessage((V2AlarmFragment) obj, msg);
        }
    }

}
