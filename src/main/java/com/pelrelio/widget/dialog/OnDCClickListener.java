/*
 * Two callbacks for a confirm dialog: the left button cancels and the right button confirms.
 */
package com.pelrelio.widget.dialog;

/**
 * 确认框的左（取消）、右（确定）按钮
 */
public interface OnDCClickListener {
    void DCLeftBtnClick();

    void DCRightBtnClick();
}
