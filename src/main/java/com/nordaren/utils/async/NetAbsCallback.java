/*
 * Implements every NetCallback method as a no-op, so subclasses override only the callbacks they
 * need.
 */
package com.nordaren.utils.async;

public class NetAbsCallback implements NetCallback{

    @Override
    public void onPrepare() {

    }

    @Override
    public void onSuccess(NetInfo.NetSuc info) {

    }

    @Override
    public void onFailured(NetInfo.NetErr netErr) {

    }
}
