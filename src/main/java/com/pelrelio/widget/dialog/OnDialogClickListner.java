/*
 * Click callback for CommonDialog buttons; it receives the dialog so it can dismiss it.
 */
package com.pelrelio.widget.dialog;

/**
 * CommonDialog 按钮的点击
 */
public interface OnDialogClickListner {
    void click(CommonDialog dialog);
}
