/*
 * Plain View with only the XML-inflation constructor; it draws nothing but the background its
 * layout gives it.
 */
package com.pelrelio.widget.addprog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 添加设备界面上的进度标志；图形是布局给它的背景
 */
public class PwAddProgView extends View {
    public PwAddProgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
