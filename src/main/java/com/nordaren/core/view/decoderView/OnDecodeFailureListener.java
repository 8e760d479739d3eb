/*
 * Callback that HardDecodeErrChecker uses to report a failed hardware decode with its width and
 * height.
 */
package com.nordaren.core.view.decoderView;

public interface OnDecodeFailureListener {
    void onDecodeFailure(int wid,int hei);
}
