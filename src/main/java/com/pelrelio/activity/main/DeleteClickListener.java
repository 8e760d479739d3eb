package com.pelrelio.activity.main;

import android.view.View;

/**
 * The delete counter of select mode: asks to confirm when something is selected.
 */
class DeleteClickListener implements View.OnClickListener {
    private final V2AlarmFragment fragment;

    DeleteClickListener(V2AlarmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!fragment.mSelectItems.isEmpty()) {
            fragment.showDeleteDialog();
        }
    }
}
