/*
 * Dialog that shows only a spinner and cannot be closed by touching outside it. It can be
 * cancelled with back only when a listener was given, and a cancel then notifies mListener with
 * this dialog.
 */
package com.pelrelio.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

/**
 * 加载框；可取消时，取消会通知 LoadingDialogListener
 */
public class LoadingDialog extends Dialog {
    public LoadingDialogListener mListener;

    public interface LoadingDialogListener {
        void onCancel(LoadingDialog dialog);
    }

    public LoadingDialog(Context context, LoadingDialogListener listener) {
        super(context);
        mListener = listener;
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(false);
        // With a null listener the dialog cannot be cancelled by the user and must be dismissed in
        // code.
        setCancelable(listener != null);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // mListener is public and can be replaced or nulled later, so it is checked on
                // every cancel.
                if (mListener != null) {
                    mListener.onCancel(LoadingDialog.this);
                }
            }
        });
    }
}
