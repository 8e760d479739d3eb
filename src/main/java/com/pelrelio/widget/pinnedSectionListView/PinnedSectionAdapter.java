/*
 * Grouped-list adapter that picks one of two layouts for each row by its ListItem type and leaves
 * binding to subclasses through bindGroup and bindItem. Declaring two view types makes the
 * ListView recycle header rows and item rows separately, so getView can reuse convertView without
 * checking which layout it holds.
 */
package com.pelrelio.widget.pinnedSectionListView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrelio.widget.adapter.BaseListAdapter;
import com.pelrelio.widget.adapter.ListItem;

import java.util.List;

/**
 * 分组列表的适配器：分组头用 groupLayout，组内的项用 itemLayout
 */
public abstract class PinnedSectionAdapter<T extends ListItem> extends BaseListAdapter<T> {
    private final int mItemLayout;
    private final int mGroupLayout;

    public PinnedSectionAdapter(List<T> data, int itemLayout, int groupLayout) {
        super(data);
        mItemLayout = itemLayout;
        mGroupLayout = groupLayout;
    }

    public abstract void bindItem(ViewHolder holder, T item);

    public abstract void bindGroup(ViewHolder holder, T item);

    public boolean isGroup(int position) {
        return getItem(position).getItemType() == ListItem.ItemType.Group;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The value must lie in 0..getViewTypeCount()-1: 1 for headers, 0 for items.
        return isGroup(position) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean group = isGroup(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(group ? mGroupLayout : mItemLayout, parent, false);
            // The holder attaches itself to the view's tag in its constructor, so the result does
            // not need to be kept.
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (group) {
            bindGroup(holder, getItem(position));
        } else {
            bindItem(holder, getItem(position));
        }
        return convertView;
    }
}
