/*
 * Popup menu titles read from the swipe_menu_items string array on each construction; valid
 * indexes are 0..size()-1, and any other index throws.
 */
package com.pelrelio.widget.pullSwipeMenuListview;

import android.content.Context;

import com.pelrelio.R;

/**
 * 向左滑动一行时弹出的菜单；第 index 项的标题为 getTitle(index)
 */
public class SwipeMenu {
    private final String[] mTitles;

    public SwipeMenu(Context context) {
        mTitles = context.getResources().getStringArray(R.array.swipe_menu_items);
    }

    public int size() {
        return mTitles.length;
    }

    public String getTitle(int index) {
        return mTitles[index];
    }
}
