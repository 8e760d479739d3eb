/*
 * Fetches the device list from the SDK and reports through one callback. With no current account
 * it fails at once with 1301; otherwise it passes on the SDK's list or the SDK's error code.
 */
package com.pelrelio.server;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.List;

/**
 * 应用服务器的请求。这里不连应用服务器：设备列表由 SDK（及其云端）给出，
 * 没有登录账号时按服务器的 1301（需重新登录）回答
 */
public class ServerRequest {
    public static final int ERR_NEED_LOGIN = 1301;

    public interface OnRequestDeviceListCallBack {
        void onRequestDeviceListSuccess(List list);

        void onRequestDeviceListFailed(int errCode);
    }

    public void requestDeviceList(final OnRequestDeviceListCallBack callBack) {
        // Checked before calling the SDK, so a logged-out state is reported synchronously on the
        // calling thread.
        if (XmSystem.getInstance().xmGetCurAccount() == null) {
            callBack.onRequestDeviceListFailed(ERR_NEED_LOGIN);
            return;
        }
        XmSystem.getInstance().xmGetDeviceList(new OnXmListener<List<XmDevice>>() {
            @Override
            public void onSuc(List<XmDevice> list) {
                callBack.onRequestDeviceListSuccess(list);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                // The cast narrows the SDK's error code to the int the callback takes.
                callBack.onRequestDeviceListFailed((int) errInfo.errCode);
            }
        });
    }
}
