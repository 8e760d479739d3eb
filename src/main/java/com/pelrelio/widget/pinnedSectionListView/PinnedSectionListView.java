/*
 * ListView that, after drawing its rows, draws the header of the first visible row's group over
 * its top edge, reusing one cached header view. It only does this with a PinnedSectionAdapter and
 * at least one child.
 */
package com.pelrelio.widget.pinnedSectionListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 分组列表：当前分组的头滚出顶部后仍固定画在列表顶部
 */
public class PinnedSectionListView extends ListView {
    private View mPinned;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!(getAdapter() instanceof PinnedSectionAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedSectionAdapter<?> adapter = (PinnedSectionAdapter<?>) getAdapter();
        int first = getFirstVisiblePosition();
        int group = first;
        // Walks back from the first visible row to its group header: with first=7 and a header at
        // 4, group becomes 4. If there is no header above, group ends at -1 and nothing is pinned.
        while (group >= 0 && !adapter.isGroup(group)) {
            group--;
        }
        // A header that is itself the first row and fully in view needs no pinned copy.
        if (group < 0 || (group == first && getChildAt(0).getTop() >= 0)) {
            return;
        }
        // Passing the cached view as convertView reuses it, and the adapter binds the current
        // group to it on every frame.
        mPinned = adapter.getView(group, mPinned, this);
        // The header is measured at exactly the list's width and its natural height, then laid out
        // at the top.
        mPinned.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mPinned.layout(0, 0, getWidth(), mPinned.getMeasuredHeight());
        mPinned.draw(canvas);
    }
}
