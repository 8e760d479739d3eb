package com.pelrelio.activity.main;

import com.pelrelio.widget.dialog.OnDCClickListener;

/**
 * The delete dialog of the alarm tab: confirming deletes the selected ranges.
 */
class DeleteConfirmListener implements OnDCClickListener {
    private final V2AlarmFragment fragment;

    DeleteConfirmListener(V2AlarmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void DCLeftBtnClick() {
    }

    @Override
    public void DCRightBtnClick() {
        fragment.removeSelectedItems();
    }
}
