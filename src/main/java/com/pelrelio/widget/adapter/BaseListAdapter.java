/*
 * Adapter over a list the caller owns. Count and items read that list directly, so after changing
 * it the caller must call notifyDataSetChanged. ViewHolder caches a row's child views and is
 * stored as the row's tag.
 */
package com.pelrelio.widget.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 基于一个数据列表的适配器；列表由调用者持有，改动后调用 notifyDataSetChanged
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected final List<T> mData;

    public BaseListAdapter(List<T> data) {
        mData = data;
    }

    public List<T> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when rows are removed and are not stable.
        return position;
    }

    /**
     * 一行的控件缓存，保存在行视图的 tag 中
     */
    public static class ViewHolder {
        private final View mRoot;
        private final SparseArray<View> mViews = new SparseArray<>();

        public ViewHolder(View root) {
            mRoot = root;
            // Storing the holder in the tag lets a recycled convertView give it back through
            // getTag.
            root.setTag(this);
        }

        public View getView(int id) {
            View view = mViews.get(id);
            // If an id is not found, null is cached and looked up again next time, because a
            // stored null reads the same as absent.
            if (view == null) {
                view = mRoot.findViewById(id);
                mViews.put(id, view);
            }
            return view;
        }
    }
}
