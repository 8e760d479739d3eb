/*
 * Dialog built from a fixed layout with a title, content text and a row of buttons. Setters return
 * this for chaining, and addButton appends a new Button whose click hands the dialog to its
 * listener. Buttons stay until clearButtons is called, so adding them again without clearing
 * duplicates them, and a click does not dismiss the dialog by itself.
 */
package com.pelrelio.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;

/**
 * 标题、内容与一排按钮的提示框；按钮依添加的顺序从左到右
 */
public class CommonDialog extends Dialog {
    private final TextView mTitleTv;
    private final TextView mContentTv;
    private final LinearLayout mButtons;

    public CommonDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_common);
        mTitleTv = findViewById(R.id.tv_common_title);
        mContentTv = findViewById(R.id.tv_common_content);
        mButtons = findViewById(R.id.ll_common_buttons);
    }

    public CommonDialog setTitleText(String text) {
        mTitleTv.setText(text);
        // Visibility is forced on, so the title appears once it is set, whatever state the layout
        // started it in.
        mTitleTv.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setContentText(int resId) {
        return setContentText(getContext().getString(resId));
    }

    public CommonDialog setContentText(String text) {
        mContentTv.setText(text);
        return this;
    }

    public void clearButtons() {
        mButtons.removeAllViews();
    }

    public void addButton(int textRes, final OnDialogClickListner listener) {
        Button button = new Button(getContext());
        button.setText(textRes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the dialog itself and is responsible for dismissing it.
                listener.click(CommonDialog.this);
            }
        });
        mButtons.addView(button);
    }
}
