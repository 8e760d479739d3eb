/*
 * EditText subclass with only the inflation constructor; it adds no behaviour of its own.
 */
package com.pelrelio.widget.editview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 密码输入框
 */
public class PasswordText extends EditText {
    public PasswordText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
