/*
 * Collects feedback text and writes it only to the app log, then thanks the user and closes.
 */
package com.pelrelio.activity.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.puwell.util.log.LogUtil;

import com.nordaren.utils.ToastUtil;
import com.pelrelio.R;

/**
 * 问题反馈：反馈写入日志
 */
public class ActivityProblemFeedback extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_feedback);
        final EditText feedback = findViewById(R.id.et_feedback);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = feedback.getText().toString().trim();
                // Blank or whitespace-only input is ignored, and the screen stays open.
                if (text.isEmpty()) {
                    return;
                }
                // The log line is the only place the text is sent.
                LogUtil.i("[ActivityProblemFeedback]feedback: " + text);
                ToastUtil.showToast(ActivityProblemFeedback.this, R.string.feedback_thanks);
                finish();
            }
        });
    }
}
