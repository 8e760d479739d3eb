package com.pelrelio.activity.main;

import com.pelrelio.base.BaseActivity;

/**
 * 主界面（设备、报警、相册三个页签）：由主界面的 issue 补全，此处只是登录后打开的目标
 */
public class V2MainActivity extends BaseActivity {
}
