/*
 * ListView that classifies each finished touch by how far it moved from ACTION_DOWN to ACTION_UP,
 * measured against a 48 dp threshold. A leftward swipe over a row opens a popup menu for that row;
 * a downward pull with the first row visible refreshes, starting a LAN search first when searching
 * is enabled; an upward pull with the last row visible loads more. Touches are only read: every
 * event still goes through normal ListView handling.
 */
package com.pelrelio.widget.pullSwipeMenuListview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupMenu;

/**
 * 设备列表：在顶部下拉刷新（允许搜索时先开始一次搜索），在底部上拉加载更多，
 * 向左滑动一行弹出该行的菜单（SwipeMenu）
 */
public class PullToRefreshSwipeMenuListView extends ListView {
    public static final int SEARCH_MODE_LAN = 1;

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface IXListViewListener {
        void onSearchRefresh(int mode);

        void onRefresh();

        void onLoadMore();
    }

    private boolean mEnableSearching;
    private boolean mPullRefreshEnable;
    private boolean mPullLoadEnable;
    private OnMenuItemClickListener mMenuListener;
    private IXListViewListener mListViewListener;
    private final float mSlop;
    private float mDownX;
    private float mDownY;
    private int mDownPosition;

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48 dp in pixels, for example 144 px at density 3.0; it is the minimum travel for every
        // gesture.
        mSlop = 48 * context.getResources().getDisplayMetrics().density;
    }

    public void setmEnableSearching(boolean enable) {
        mEnableSearching = enable;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuListener = listener;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            // The row under the finger at touch-down; it is INVALID_POSITION when the touch lands
            // outside any row, and that blocks the swipe menu.
            mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            // The swipe test runs first and needs more than 48 dp of leftward travel with under 48
            // dp of vertical drift: at a 144 px slop, dx=-200 and dy=10 open the menu. At most one
            // of the three actions fires per gesture.
            if (-dx > mSlop && Math.abs(dy) < mSlop && mDownPosition != INVALID_POSITION && mMenuListener != null) {
                // 滑动不算点击
                ev.setAction(MotionEvent.ACTION_CANCEL);
                showMenu(mDownPosition);
            } else if (dy > mSlop && mPullRefreshEnable && getFirstVisiblePosition() == 0 && mListViewListener != null) {
                // Reached on a pull of more than 48 dp downward while row 0 is at least partly
                // visible and refresh is enabled; the search starts before onRefresh, and both run
                // on the same pull.
                if (mEnableSearching) {
                    mListViewListener.onSearchRefresh(SEARCH_MODE_LAN);
                }
                mListViewListener.onRefresh();
            } else if (-dy > mSlop && mPullLoadEnable && getLastVisiblePosition() == getCount() - 1
                    && mListViewListener != null) {
                // Requires only that the last row is at least partly visible, not fully shown.
                mListViewListener.onLoadMore();
            }
        }
        // Every event reaches the ListView, including an UP that was rewritten as a cancel.
        return super.dispatchTouchEvent(ev);
    }

    private void showMenu(final int position) {
        final SwipeMenu menu = new SwipeMenu(getContext());
        // getChildAt takes an index among the visible children, hence the offset by the first
        // visible position; the row must still be on screen.
        PopupMenu popup = new PopupMenu(getContext(), getChildAt(position - getFirstVisiblePosition()));
        for (int i = 0; i < menu.size(); i++) {
            // Each item's id and order equal its menu index, so getItemId maps straight back to
            // the SwipeMenu entry.
            popup.getMenu().add(0, i, i, menu.getTitle(i));
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                mMenuListener.onMenuItemClick(position, menu, item.getItemId());
                // Returning true marks the click as handled.
                return true;
            }
        });
        popup.show();
    }
}
