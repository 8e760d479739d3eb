package com.pelrelio.base;

/**
 * SharedPreferences 的键与运行模式
 */
public class AppPrefKeys {
    // 登录成功后保存的用户名，与 LoginActivity 写入的 "username" 是同一个键
    public static final String KEY_USER_NAME = "username";
    // 运行模式：0 正常，2 UI 测试（由测试设置）
    public static int RUN_MODE = 0;
}
