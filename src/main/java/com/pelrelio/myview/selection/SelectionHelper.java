/*
 * Removes the chosen rows from the wrapped list's backing data, refreshes the list once, then
 * tells the listener. Entry pairs a row's position with its ListItem.
 */
package com.pelrelio.myview.selection;

import com.pelrelio.widget.adapter.BaseListAdapter;
import com.pelrelio.widget.adapter.ListItem;

import java.util.ArrayList;

/**
 * 从列表中删掉选中的行（连同其分组头），刷新列表后通知 SelectionListener
 */
public class SelectionHelper {
    /**
     * 一行：在列表中的位置及其数据
     */
    public static class Entry {
        public final int position;
        public final ListItem item;

        public Entry(int position, ListItem item) {
            this.position = position;
            this.item = item;
        }
    }

    private final ListSelectionView mView;
    private final SelectionListener mListener;

    public SelectionHelper(ListSelectionView view, SelectionListener listener) {
        mView = view;
        mListener = listener;
    }

    public void removeEntries(ArrayList<Entry> entries) {
        BaseListAdapter<?> adapter = mView.getAdapter();
        for (Entry entry : entries) {
            // Removal is by object equality, not by position, so the positions in entries are not
            // used here. An item that is absent is skipped, and an item present twice loses only
            // its first occurrence.
            adapter.getData().remove(entry.item);
        }
        // Notifying once after all removals redraws the list a single time, and the listener only
        // runs once the adapter already shows the change.
        adapter.notifyDataSetChanged();
        mListener.onItemsRemoved();
    }
}
