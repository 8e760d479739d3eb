/*
 * Lists the users a camera is shared with, shares it with a typed user name, and stops sharing
 * with a tapped user after a confirmation dialog. loadUsers rebuilds mUsers and the adapter from
 * the same list in the same order, so a tapped row position indexes mUsers. Each successful share
 * or unshare calls loadUsers again, so the list is always fetched anew rather than edited in
 * place. Failures show a toast with the error code.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastUtil;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.CommonDialog;
import com.pelrelio.widget.dialog.OnDialogClickListner;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享设备（extra "cameraid"、"uuid"）：列出已分享的用户，分享给输入的用户名，点一个用户确认后取消对其的分享
 */
public class ShareDeviceActivity extends BaseActivity {
    /**
     * Defaults to 0 when the extra is missing; it is used for listing, sharing and unsharing.
     */
    private int mCameraId;
    private String mUuid;
    private EditText mUserEt;
    private ArrayAdapter<String> mAdapter;
    private final List<XmSharedUserInfo> mUsers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_device);
        mCameraId = getIntent().getIntExtra("cameraid", 0);
        // The uuid only fills the title and goes into the share call.
        mUuid = getIntent().getStringExtra("uuid");
        ((TextView) findViewById(R.id.tv_share_title)).setText(getString(R.string.share_device_title, mUuid));
        mUserEt = findViewById(R.id.et_share_user);
        bindClick(R.id.btn_share);
        ListView listView = findViewById(R.id.lv_shared_users);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(mUsers.get(position));
            }
        });
        loadUsers();
    }

    private void loadUsers() {
        pelrelioSystem.xmGetDeviceSharedUsers(mCameraId, new OnXmListener<List<XmSharedUserInfo>>() {
            @Override
            public void onSuc(List<XmSharedUserInfo> users) {
                // Both lists are cleared before they are refilled, so a reload replaces the rows
                // instead of adding to them. For example, after sharing with a third user, the two
                // old rows are dropped and three rows are added.
                mUsers.clear();
                mUsers.addAll(users);
                mAdapter.clear();
                for (XmSharedUserInfo user : users) {
                    mAdapter.add(user.getUsername());
                }
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                showErr(errInfo);
            }
        });
    }

    @Override
    public void onClick(View v) {
        String user = mUserEt.getText().toString().trim();
        // An empty or all-space name sends nothing and shows no message.
        if (user.isEmpty()) {
            return;
        }
        // The user id returned on success is not used; the list is reloaded instead.
        pelrelioSystem.xmShareDevice(mCameraId, mUuid, user, new OnXmListener<Integer>() {
            @Override
            public void onSuc(Integer userId) {
                // The field is cleared only after success, so a name that failed stays in place to
                // be corrected.
                mUserEt.setText("");
                loadUsers();
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                showErr(errInfo);
            }
        });
    }

    private void confirmDelete(final XmSharedUserInfo user) {
        // Cancel only closes the dialog. OK closes it first, then asks the SDK to remove the share
        // by user id, and reloads the list on success.
        CommonDialog dialog = new CommonDialog(this);
        dialog.setContentText(getString(R.string.cancel_share_with, user.getUsername()));
        dialog.addButton(R.string.cancel, new OnDialogClickListner() {
            @Override
            public void click(CommonDialog cd) {
                cd.dismiss();
            }
        });
        dialog.addButton(R.string.ok, new OnDialogClickListner() {
            @Override
            public void click(CommonDialog cd) {
                cd.dismiss();
                pelrelioSystem.xmDeleteShareDevice(mCameraId, user.getUserId(), new OnXmSimpleListener() {
                    @Override
                    public void onSuc() {
                        loadUsers();
                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        showErr(errInfo);
                    }
                });
            }
        });
        dialog.show();
    }

    private void showErr(XmErrInfo errInfo) {
        ToastUtil.showTextToast(this, getString(R.string.operation_failed, (int) errInfo.errCode));
    }
}
