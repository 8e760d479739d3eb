/*
 * Fills an editable field with the camera name from the passed CameraItem, asks the SDK for the
 * firmware version and shows it, and sends the edited name to the device's info manager when the
 * rename button is tapped. Both requests report failures as a toast that carries the numeric error
 * code.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordaren.core.model.XmDeviceVersion;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastUtil;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.CameraItem;

/**
 * 设备设置（extra "device_camera_id"、"DEVICE_INFO"）：显示设备名与固件版本，修改设备名
 */
public class DeviceSettingActivity extends BaseActivity {
    private int mCameraId;
    private EditText mNameEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);
        // Defaults to 0 when the extra is missing; this id is used for both the version request
        // and the rename.
        mCameraId = getIntent().getIntExtra("device_camera_id", 0);
        CameraItem item = (CameraItem) getIntent().getSerializableExtra("DEVICE_INFO");
        mNameEt = findViewById(R.id.et_dev_name);
        mNameEt.setText(item.getDevice().getmName());
        bindClick(R.id.btn_rename);
        final TextView versionTv = findViewById(R.id.tv_dev_version);
        pelrelioSystem.xmGetDeviceVersion(mCameraId, new OnXmListener<XmDeviceVersion>() {
            @Override
            public void onSuc(XmDeviceVersion version) {
                // 版本串只有来源-日期-时间三段时没有版本号，以日期代之
                versionTv.setText(getString(R.string.firmware_version,
                        version.getVersion() != null ? version.getVersion() : version.getCpuVersionFormatStrDate()));
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                showErr(errInfo);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The view id is not checked because the rename button is the only view this screen binds.
        // The name is trimmed before it is sent, so "  cam  " is saved as "cam".
        pelrelioSystem.xmGetInfoManager(mCameraId).xmModifyDeviceName(mNameEt.getText().toString().trim(),
                new OnXmSimpleListener() {
                    @Override
                    public void onSuc() {
                        ToastUtil.showToast(DeviceSettingActivity.this, R.string.rename_success);
                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        showErr(errInfo);
                    }
                });
    }

    private void showErr(XmErrInfo errInfo) {
        // The error code is cast to int to fill the number placeholder in the failure message.
        ToastUtil.showTextToast(this, getString(R.string.operation_failed, (int) errInfo.errCode));
    }
}
