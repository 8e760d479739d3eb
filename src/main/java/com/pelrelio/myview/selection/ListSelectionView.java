/*
 * Wraps a ListView so that SelectionHelper can reach its adapter as a BaseListAdapter.
 */
package com.pelrelio.myview.selection;

import android.widget.ListView;

import com.pelrelio.widget.adapter.BaseListAdapter;

/**
 * 供 SelectionHelper 删行的列表：其适配器须为 BaseListAdapter
 */
public class ListSelectionView {
    private final ListView mListView;

    public ListSelectionView(ListView listView) {
        mListView = listView;
    }

    public BaseListAdapter<?> getAdapter() {
        // The cast throws ClassCastException if the list holds any other adapter type; a null
        // adapter comes back as null.
        return (BaseListAdapter<?>) mListView.getAdapter();
    }
}
