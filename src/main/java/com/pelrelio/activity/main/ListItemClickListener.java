/*
 * A tap on a count row in select mode toggles it in the shared selection, then refreshes the
 * delete counter and the list.
 */
package com.pelrelio.activity.main;

import android.view.View;
import android.widget.AdapterView;

import com.pelrelio.R;
import com.pelrelio.widget.adapter.ListItem;

/**
 * A tap on a count row in select mode selects it, or clears its selection, and updates the
 * delete counter.
 */
class ListItemClickListener implements AdapterView.OnItemClickListener {
    private final V2AlarmFragment fragment;

    ListItemClickListener(V2AlarmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListItem item = fragment.mAlarmViewItems.get(position);
        if (!fragment.isSelectMode || !(item instanceof V2AlarmFragment.TimeRangeItem)) {
            return;
        }
        // remove fails only for an unselected row, which is then added instead.
        if (!fragment.mSelectItems.remove(item)) {
            fragment.mSelectItems.add(item);
        }
        // Each range has a header and a count row, so 6 items with 2 selected read 2/3.
        fragment.tv_delete.setText(String.format(fragment.getString(R.string.delete_item),
                fragment.mSelectItems.size() + "/" + fragment.mAlarmViewItems.size() / 2));
        fragment.alarmAdapter.notifyDataSetChanged();
    }
}
