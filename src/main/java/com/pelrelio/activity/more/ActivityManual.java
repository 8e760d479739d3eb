/*
 * Shows plain padded text naming the manual chapter passed in the index extra.
 */
package com.pelrelio.activity.more;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.pelrelio.R;

/**
 * 说明书，打开 "index" 指定的章节
 */
public class ActivityManual extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        // A missing extra shows as the text null.
        text.setText(getString(R.string.manual) + ": " + getIntent().getStringExtra("index"));
        setContentView(text);
    }
}
