/*
 * Single callback for a yes/no choice: true for confirm, false for cancel, together with the
 * dialog.
 */
package com.pelrelio.widget.dialog;

/**
 * 确认框的选择：确定为 true，取消为 false
 */
public interface OnYesOrNoListener {
    void onYesOrNo(boolean yesOrNo, CommonDialog dialog);
}
