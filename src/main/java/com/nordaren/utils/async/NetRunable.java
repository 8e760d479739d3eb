package com.nordaren.utils.async;

/**
 * Work that NetAsyncTask runs in the background; para may be null, and the result should be NetSuc
 * or NetErr.
 */
public interface NetRunable {
    public NetInfo run(NetInfo.NetPara para);
}
