package com.pelrelio.activity.main;

import android.view.View;

/**
 * The area-set icon of the alarm tab. The alarm-area settings screen it stands for is not part of
 * this program, so a tap does nothing.
 */
class AreaSetClickListener implements View.OnClickListener {
    AreaSetClickListener(V2AlarmFragment fragment) {
    }

    @Override
    public void onClick(View v) {
    }
}
