/*
 * Base for the app's screens. onCreate sets the SDK instance, the application, the preferences
 * file, a main-thread handler and a worker handler, and these fields stay null until
 * super.onCreate runs. Started screens are counted on the application to tell whether the app is
 * in the foreground. It also offers loading dialogs that can be called from any thread, preference
 * helpers that write synchronously and per-request result callbacks. It has default click, error
 * and bar-button hooks for subclasses to override.
 */
package com.pelrelio.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.utils.handler.BaseThreadHandler;
import com.pelrelio.R;
import com.pelrelio.widget.dialog.LoadingDialog;

/**
 * 界面基类：SDK、应用、SharedPreferences、主线程与子线程 Handler、加载框
 */
public class BaseActivity extends Activity implements View.OnClickListener, ViewModelStoreOwner {
    /**
     * Every screen reads and writes this one preferences file, so keys are shared across screens.
     */
    public static final String SP_NAME = "SHAREDPERENCES_NAME";

    public Activity mActivity;
    public IXmSystem pelrelioSystem;
    public PelrelioApplication pelrelioApp;
    public SharedPreferences mSharedPreferences;
    public Handler mMainHandler;
    public BaseThreadHandler<BaseActivity> mSubThreadHandler;

    private final ViewModelStore mViewModelStore = new ViewModelStore();
    private LoadingDialog mLoadingDialog;
    private LoadingDialog mLoginLoadingDialog;
    private final SparseArray<ActivityResultCallback> mResultCallbacks = new SparseArray<>();

    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        pelrelioApp = (PelrelioApplication) getApplication();
        pelrelioSystem = XmSystem.getInstance();
        mSharedPreferences = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        mMainHandler = new Handler(Looper.getMainLooper());
        // Each activity builds its own worker handler; onDestroy clears its queue and quits its
        // looper.
        mSubThreadHandler = BaseThreadHandler.buildup(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop pair up, so the count is the number of started screens; while A opens
        // B, B starts before A stops, so the count reads 2 and never drops to 0.
        pelrelioApp.mStartedCount++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        pelrelioApp.mStartedCount--;
    }

    /**
     * 应用是否在前台：有已启动（可见）的界面
     */
    public static boolean isAppForeground() {
        // Also false before the application instance is set.
        return PelrelioApplication.sInstance != null && PelrelioApplication.sInstance.mStartedCount > 0;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only this layout-id overload applies the system bar setup; views set through the other
        // overloads skip it.
        setupSystemBars();
    }

    public void setupSystemBars() {
        SystemBarUtil.setupBars(findViewById(android.R.id.content), true, true);
    }

    public void setSubThreadCallback(BaseThreadHandler.SafeCallback callback) {
        mSubThreadHandler.setSafeCallback(callback);
    }

    @Override
    public ViewModelStore getViewModelStore() {
        return mViewModelStore;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Sends the view's clicks to this activity's onClick and returns the view for casting; an id
     * missing from the layout throws on the null view.
     */
    public View bindClick(int id) {
        View view = findViewById(id);
        view.setOnClickListener(this);
        return view;
    }

    public Context getContext() {
        return this;
    }

    public void addActivity(Activity activity) {
        pelrelioApp.addActivity(activity);
    }

    public void removeActivity(Activity activity) {
        pelrelioApp.removeActivity(activity);
    }

    /////////////////////////加载框（可在任何线程调用）/////////////////////////
    public void showLoading() {
        // Posted to the UI thread, so worker threads may call it; a finishing activity shows
        // nothing, and the single dialog is reused.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (mLoadingDialog == null) {
                    mLoadingDialog = new LoadingDialog(BaseActivity.this, null);
                }
                mLoadingDialog.show();
            }
        });
    }

    public void dismissLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Before any show there is no dialog, so nothing happens.
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    public void showLoginLoading(final LoadingDialog.LoadingDialogListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // A different listener gets a fresh dialog, so each caller's dialog is tied to its
                // own listener.
                if (mLoginLoadingDialog == null || mLoginLoadingDialog.mListener != listener) {
                    mLoginLoadingDialog = new LoadingDialog(BaseActivity.this, listener);
                }
                mLoginLoadingDialog.show();
            }
        });
    }

    public void dismissLoginLoading(final LoadingDialog.LoadingDialogListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses only when the listener matches, so one caller cannot close a dialog
                // shown for another.
                if (mLoginLoadingDialog != null && mLoginLoadingDialog.mListener == listener) {
                    mLoginLoadingDialog.dismiss();
                }
            }
        });
    }

    /////////////////////////SharedPreferences/////////////////////////
    public String getStringFromSP(String key, String def) {
        return mSharedPreferences.getString(key, def);
    }

    public boolean getBooleanFromSP(String key, boolean def) {
        return mSharedPreferences.getBoolean(key, def);
    }

    public void saveStringInSharedPreferences(String key, String value) {
        // commit writes synchronously, blocking the calling thread until the file is written.
        mSharedPreferences.edit().putString(key, value).commit();
    }

    public void saveBooleanInSharedPreferences(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).commit();
    }

    public void hideSoftInput() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * SDK 错误的统一处理；已处理（已提示用户）时返回 true
     */
    public boolean handleXmErr(long errId, long errCode) {
        // The narrowing casts keep only the low 32 bits of each value.
        return handleCommonErr((int) errId, (int) errCode);
    }

    public boolean handleCommonErr(int errId, int errCode) {
        // Returns false here, so every error counts as unhandled unless a subclass overrides this.
        return false;
    }

    public void playEnterAnim() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void gotoActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * 启动界面并把它的返回结果交给 callback
     */
    public void startActivityForResult(Intent intent, int requestCode, ActivityResultCallback callback) {
        // Keyed by request code: a second call with the same code replaces the earlier callback.
        mResultCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultCallback callback = mResultCallbacks.get(requestCode);
        if (callback != null) {
            // Removed before it runs, so each callback fires at most once; results for codes
            // without a callback only reach super.
            mResultCallbacks.remove(requestCode);
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mViewModelStore.clear();
        // Pending work is dropped before the looper quits, then any open dialogs are closed.
        mSubThreadHandler.removeCallbacksAndMessages(null);
        mSubThreadHandler.getLooper().quit();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        if (mLoginLoadingDialog != null) {
            mLoginLoadingDialog.dismiss();
        }
    }

    /**
     * 标题栏（布局中的 tv_bar_title）的标题
     */
    public void setBarTitle(int resId) {
        ((TextView) findViewById(R.id.tv_bar_title)).setText(resId);
    }

    public void playExitAnim() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 标题栏按钮的点击交给 onBarButtonClick
     */
    public void bindBarButton(int id) {
        // Each bound button passes its own view id, so one override can tell the buttons apart.
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBarButtonClick(v.getId());
            }
        });
    }

    protected void onBarButtonClick(int id) {
    }
}
