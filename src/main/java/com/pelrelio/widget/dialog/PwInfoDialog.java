/*
 * Dialog with a title, a message, an optional custom content view and confirm and cancel buttons,
 * all from one layout. Each setter also forces its view visible. Both buttons dismiss the dialog
 * before calling their listener, and a null listener only dismisses.
 */
package com.pelrelio.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelrelio.R;

/**
 * 标题、内容与确认/取消按钮的提示框
 */
public class PwInfoDialog extends Dialog {
    public TextView mTitleTv;
    public TextView mMessageTv;

    public PwInfoDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_pw_info);
        mTitleTv = findViewById(R.id.tv_dialog_title);
        mMessageTv = findViewById(R.id.tv_dialog_message);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the title takes no space.
     */
    public void hideTitle() {
        mTitleTv.setVisibility(View.GONE);
    }

    public void setDialogTitle(int resId) {
        mTitleTv.setText(resId);
        mTitleTv.setVisibility(View.VISIBLE);
    }

    public void setMessageText(String text) {
        mMessageTv.setText(text);
        mMessageTv.setVisibility(View.VISIBLE);
    }

    public void setMessageRes(int resId) {
        // Goes through setMessageText, so the message is made visible here too.
        setMessageText(getContext().getString(resId));
    }

    public void setCustomContent(View view) {
        FrameLayout content = findViewById(R.id.fl_dialog_content);
        // Clearing the container first means a second call replaces the earlier view instead of
        // stacking a new one below it.
        content.removeAllViews();
        content.addView(view);
    }

    public void setConfirmButton(int textRes, final DialogConfirmListener listener) {
        setButton(R.id.btn_dialog_confirm, textRes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener can open
                // another dialog without this one still showing.
                dismiss();
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }

    public void setCancelButton(int textRes, final DialogCancelListener listener) {
        setButton(R.id.btn_dialog_cancel, textRes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }

    /**
     * Shared by both buttons: it finds the button, sets its text from a string resource id and
     * forces it visible, whatever the layout's initial state.
     */
    private Button setButton(int id, int textRes) {
        Button button = findViewById(id);
        button.setText(textRes);
        button.setVisibility(View.VISIBLE);
        return button;
    }
}
