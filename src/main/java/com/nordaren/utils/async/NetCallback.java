package com.nordaren.utils.async;

/**
 * Receives a NetAsyncTask's lifecycle: before the work starts, then its success or error result.
 */
public interface NetCallback {
    void onPrepare();
    void onSuccess(NetInfo.NetSuc netSuc);
    void onFailured(NetInfo.NetErr netErr);
}
