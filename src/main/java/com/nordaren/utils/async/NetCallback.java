package com.nordaren.utils.async;

public interface NetCallback {
    void onPrepare();
    void onSuccess(NetInfo.NetSuc pw);
    void onFailured(NetInfo.NetErr pwNetErr);
}
