package com.pelrelio.activity.main;

import com.pelrelio.myview.selection.SelectionListener;

/**
 * Deleted ranges left the list: shows the empty layout when no alarm is left.
 */
class AlarmSelectionListener implements SelectionListener {
    private final V2AlarmFragment fragment;

    AlarmSelectionListener(V2AlarmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemsRemoved() {
        fragment.refreshEmptyState();
    }
}
