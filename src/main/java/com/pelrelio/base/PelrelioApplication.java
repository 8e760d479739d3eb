/*
 * Starts crash reporting and the SDK init service when the process starts, and keeps a static
 * handle to the application. It also tracks open activities so that exitApp can finish all of
 * them. The list methods are synchronized on the application object.
 */
package com.pelrelio.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import app.puwell.util.log.LogUtil;

import com.pelrelio.biz.CrashReporter;
import com.pelrelio.service.XmInitMsgService;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：启动 SDK 初始化服务，管理打开的界面
 */
public class PelrelioApplication extends Application {
    /**
     * Set in onCreate; it is null before that.
     */
    public static PelrelioApplication sInstance;
    public final List<Activity> mActivities = new ArrayList<>();
    public boolean mApMode;
    public int mStartedCount; // 已启动（可见）的界面数

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        CrashReporter.init(this);
        startService(new Intent(this, XmInitMsgService.class));
    }

    public static void onCrashReportInit() {
        LogUtil.i("[PelrelioApplication]crash report init");
    }

    public synchronized void addActivity(Activity activity) {
        // Adding the same activity twice keeps a single entry.
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * 添加设备是否走 AP 方式
     */
    public void setApMode(boolean apMode) {
        mApMode = apMode;
    }

    /**
     * 退出应用：关闭所有界面
     */
    public synchronized void exitApp() {
        // Loops over a copy, so changes to mActivities during the loop cannot break the iteration.
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
        mActivities.clear();
    }
}
