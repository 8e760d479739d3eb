/*
 * Static helpers that start the agreement screen and the country picker. The picker's result goes
 * back through the BaseActivity callback under request code REQUEST_RELOCATE.
 */
package com.pelrelio.activity.interaction;

import android.app.Activity;
import android.content.Intent;

import com.pelrelio.base.BaseActivity;

import request.RelocateRequest;

/**
 * 打开业务界面
 */
public class BizActivityUtil {
    public static final int REQUEST_RELOCATE = 200;

    /**
     * 用户协议（"provision"）或隐私政策（"pravicy"）
     */
    public static void openAgreement(Activity activity, String kind) {
        activity.startActivity(new Intent(activity, AgreementActivity.class).putExtra("kind", kind));
    }

    /**
     * 选择国家/地区，结果交给 callback
     */
    public static void startForResult(Activity activity, RelocateRequest request, BaseActivity.ActivityResultCallback callback) {
        // request.relocate becomes the "relocate" extra, which RelocateActivity reads to decide
        // whether to relocate the server after saving. The cast below requires the caller to be a
        // BaseActivity.
        Intent intent = new Intent(activity, RelocateActivity.class).putExtra("relocate", request.relocate);
        ((BaseActivity) activity).startActivityForResult(intent, REQUEST_RELOCATE, callback);
    }
}
