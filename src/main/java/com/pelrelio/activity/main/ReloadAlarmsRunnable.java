package com.pelrelio.activity.main;

import com.pelrelio.R;

/**
 * On the main thread, after the counts were queried: one date header and one count row for each
 * range that holds alarms, newest first; then the list or the empty layout shows, and the
 * progress indicator closes. A selection made before the reload is dropped.
 */
class ReloadAlarmsRunnable implements Runnable {
    private final V2AlarmFragment fragment;

    ReloadAlarmsRunnable(V2AlarmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.mAlarmViewItems.clear();
        fragment.mSelectItems.clear();
        for (int i = 0; i < fragment.mAlarmCounts.length; i++) {
            if (fragment.mAlarmCounts[i] > 0) {
                fragment.mAlarmViewItems.add(new V2AlarmFragment.DateGroupItem(fragment.mAlarmTimeStrs[i], fragment.mLastTimeStr[i]));
                fragment.mAlarmViewItems.add(new V2AlarmFragment.TimeRangeItem(fragment.mAlarmCounts[i],
                        fragment.mTimeRange[0][i], fragment.mTimeRange[1][i]));
            }
        }
        if (fragment.alarmAdapter == null) {
            fragment.setupListView();
        } else {
            fragment.alarmAdapter.notifyDataSetChanged();
        }
        if (fragment.isSelectMode) {
            fragment.tv_delete.setText(String.format(fragment.getString(R.string.delete_item),
                    "0/" + fragment.mAlarmViewItems.size() / 2));
        }
        fragment.refreshEmptyState();
        fragment.mActivity.dismissLoading();
    }
}
