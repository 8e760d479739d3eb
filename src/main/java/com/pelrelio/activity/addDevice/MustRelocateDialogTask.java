/*
 * Builds and shows a one-button dialog saying the region's server differs from the current one.
 * Confirming sends the user to the main screen. As a Runnable it may run after a delay, so it
 * first checks that the activity is still alive.
 */
package com.pelrelio.activity.addDevice;

import com.pelrelio.R;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;

/**
 * 所在地区的服务器与当前的不同：提示须重新选择国家并登录，确认后回到主界面
 */
public class MustRelocateDialogTask implements Runnable {
    private final AddDeviceUserTipClose mActivity;

    public MustRelocateDialogTask(AddDeviceUserTipClose activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        // Showing a dialog on an activity that is finishing can fail with a leaked or bad window,
        // so it is skipped.
        if (mActivity.isFinishing()) {
            return;
        }
        PwInfoDialog dialog = new PwInfoDialog(mActivity);
        dialog.setDialogTitle(R.string.dialog_title);
        dialog.setMessageRes(R.string.add_device_must_relocate);
        dialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
            @Override
            public void onClick() {
                // This is the only way out of the dialog that is set here; there is no cancel
                // button.
                mActivity.gotoMainActivity();
            }
        });
        dialog.show();
    }
}
