package com.pelrelio.activity.play;

import com.pelrelio.base.BaseActivity;

public class V2DevicePlayActivity extends BaseActivity {
}
