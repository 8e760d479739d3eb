/*
 * Copies the host activity's SDK object and handlers into public fields when the fragment
 * attaches, so every tab subclass can use them from onAttach on. The host must be a V2MainActivity
 * whose fields are already set, or the cast or the field reads fail.
 */
package com.pelrelio.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.view.View;

import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.utils.handler.BaseThreadHandler;
import com.pelrelio.activity.main.V2MainActivity;

/**
 * 主界面页签基类：宿主界面、SDK，以及宿主的主线程与子线程 Handler
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
    public V2MainActivity mActivity;
    public IXmSystem pelrelioSystem;
    public Handler mMainHandler;
    public BaseThreadHandler<BaseActivity> mSubThreadHandler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs after super.onAttach, so getActivity() already returns the host.
        initBase();
    }

    public void initBase() {
        mActivity = (V2MainActivity) getActivity();
        pelrelioSystem = mActivity.pelrelioSystem;
        mMainHandler = mActivity.mMainHandler;
        mSubThreadHandler = mActivity.mSubThreadHandler;
    }

    public void setSubThreadCallback(BaseThreadHandler.SafeCallback callback) {
        // Passes the callback to the host, so all tabs share the host's sub-thread handler.
        mActivity.setSubThreadCallback(callback);
    }

    public View findViewById(int id) {
        // getView() is null before onCreateView returns and after the view is destroyed, so a call
        // outside that window throws NullPointerException.
        return getView().findViewById(id);
    }

    @Override
    public void onClick(View v) {
    }
}
