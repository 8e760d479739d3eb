package com.pelrelio.activity.main;

import android.view.View;

/**
 * The area-set icon of the alarm tab. The alarm-area settings screen it stands for is not part of
 * this program, so a tap does nothing.
 */
class AreaSetClickListener implements View.OnClickListener {
    private final V2AlarmFragment fragment;

    AreaSetClickListener(V2AlarmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
    }
}
