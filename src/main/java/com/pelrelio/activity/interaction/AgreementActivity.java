/*
 * Shows a bare padded text view. It holds the software agreement when the "kind" extra is
 * "provision", and the privacy policy for any other value, including a missing extra.
 */
package com.pelrelio.activity.interaction;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.pelrelio.R;

/**
 * 用户协议 / 隐私政策
 */
public class AgreementActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        // setPadding takes pixels, so this is 48 px on each side.
        title.setPadding(48, 48, 48, 48);
        title.setText("provision".equals(getIntent().getStringExtra("kind")) ? R.string.software_agreement : R.string.privacy_policies);
        setContentView(title);
    }
}
