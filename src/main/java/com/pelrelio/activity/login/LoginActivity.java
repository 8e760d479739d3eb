/*
 * Runs the login screen. It picks a layout, restores saved accounts into an autocomplete field,
 * and signs the user in by account and password, by QQ or WeChat authorization, or in local mode,
 * then opens V2MainActivity on success. Password and local logins are queued to a sub-thread
 * handler as messages 0 and 4, which LoginHandlerCallback handles. Results go back through
 * LoginHandler (what 1 for success, 5 for a missing region) and through SDK callbacks that retry
 * failed attempts for about 20 seconds. The fields mIsCanceledlogin, mLastLoginRepeatTime and
 * mToBeginLoginTime carry state from one attempt of a login to the next.
 */
package com.pelrelio.activity.login;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import app.puwell.util.log.LogUtil;

import com.pelrelio.service.test.XmLoginTestService;

import logindata.LoginDataStore;
import logindata.PrivacyPolicyHelper;

import com.pelrelio.R;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.more.ActivityManual;
import com.pelrelio.activity.more.ActivityProblemFeedback;
import com.pelrelio.activity.test.CheckIpTestActivity;
import com.pelrelio.base.ActivityUtil;
import com.pelrelio.base.AppPrefKeys;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.SystemBarUtil;
import com.pelrelio.biz.CrashReporter;
import com.pelrelio.db.dao.idao.IAccountDao;
import com.pelrelio.db.model.DbXmAccount;
import com.pelrelio.model.XmDataLogin;
import com.pelrelio.model.XmLoginExtraInfo;
import com.pelrelio.service.XmInitMsgService;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.LoadingDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.editview.PasswordText;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xm.logger_lib.LogAction;
import com.nordaren.core.exception.AnotherUserLoginedException;
import com.nordaren.core.exception.InInitTimeException;
import com.nordaren.core.exception.NotInitException;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ConfigUtil;
import com.nordaren.utils.DeviceLocaleUtil;
import com.nordaren.utils.NetUtil;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtil;

import logreport.LogParam;
import logreport.LogReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import thirdlogin.ThirdPartyVerifier;
import thirdlogin.ThirdPartyVerifyListener;

import credential.CredentialEncoder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import busutil.EventBusHelper;
import busutil.EventSubscriberBase;

import events.SessionEvent;

import country.CountryConfig;
import country.CountryConfigFactory;

import dao.AccountDaoProvider;

import track.UserTrackHelper;

import connection.ConnectionManager;

import com.nordaren.utils.async.NetAbsCallback;
import com.nordaren.utils.async.NetAsyncTask;
import com.nordaren.utils.async.NetInfo;
import com.nordaren.utils.async.NetRunable;

import request.RelocateRequest;

import loginview.BaseLoginView;

import com.nordaren.utils.handler.BaseThreadHandler;
import com.nordaren.utils.handler.WeakHandler;

import com.nordaren.utils.timer.XmTimer;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements BaseLoginView {
    /**
     * Guards the check-and-set of mThirdInit in registerOpenPlatform, so concurrent callers create
     * the QQ and WeChat API objects at most once.
     */
    public final Object mLock = new Object();
    public AutoCompleteTextView mAccountAtv;
    public PasswordText mPasswordPet; // 密码输入框
    public NetUtil mNetUtil; // 检测网络工具类
    /**
     * Set to true under mLock before the platform objects are created. Nothing in this class sets
     * it back to false, so registration happens once per activity instance.
     */
    public volatile boolean mThirdInit = false; // 第三方开放平台是否已初始化的标记
    public LoginViewModel viewModel;
    // 能否自动登录的标志
    public boolean mEnableAuto;
    public IAccountDao accountDao;

    public ImageButton mClearButton; // 清空用户名、密码的按钮
    public Button mLoginButton; // 进行登录操作的按钮
    public boolean mIsSeePsw; // 是否可见密码的标志
    public View mAccountSpinner;
    public LinearLayout mQQLoginLayout;   // qq登录的独立layout
    public LinearLayout mWxLoginLayout;   // wx登录的独立layout
    public LinearLayout mLocalLoginLayout;  //本地登录的独立layout
    public Tencent mTencent; // 腾讯QQ开放平台的登陆接口
    // WXAPIFactory是用于创建用于第三方应用和微信交互的对象的工厂类
    public IWXAPI api;
    public String VideoFC = "login_vedio.mp4";
    public View mShowPswButton;

    /////////////////////////qq third login/////////////////////////
    public IUiListener mQQAuthListener = new QqLoginListener();
    /////////////////////////wx third login/////////////////////////
    public WxLoginEventReceiver mWxLoginEventReceiver = new WxLoginEventReceiver();
    /////////////////////////country configration/////////////////////////
    public CountryConfig mCountry;
    /**
     * True while the password field holds text that code put there (a saved account or a
     * registration result) rather than text the user typed. The two text watchers use it to clear
     * or replace that text as soon as the user edits the account or the password.
     */
    public boolean pswAutoFilled = false;
    /**
     * Handles what 1 (login finished) and what 5 (no region chosen) through
     * LoginHandler.handleOwnerMessage.
     */
    public Handler mHandler = new LoginHandler(this);
    public long[] mHints = new long[5];
    /**
     * Installed as the sub-thread handler's callback in onCreate. scheduleLoginMessage and
     * retryLoginDelayed deliver their messages to it.
     */
    public LoginHandlerCallback mNoMainThreadDealCallback = new LoginHandlerCallback();
    /**
     * Set just before the main screen is opened. After that, onKeyUp no longer exits the app on a
     * second back press.
     */
    public boolean mIsGoMainActivityForSucLogin = false; //是否是登录成功进入主界面的
    /**
     * Set when the user cancels the loading dialog. The retry branches of loginAmazon,
     * loginThirdParty and startLocalLogin read it to stop retrying, and scheduleLoginMessage and
     * retryLoginDelayed clear it at each new attempt.
     */
    public boolean mIsCanceledlogin = false; //是否取消登录
    public LoadingCancelListener mLoadingCancelListener = new LoadingCancelListener(); //取消登录的监听

    /**
     * Time of the first failure in a run of errors. Code 1201 errors are retried every second
     * while less than 14000 ms have passed since this time; any other case resets it to 0.
     */
    public long mLastLoginRepeatTime = 0; //最近一次repeat登录时设置的时间
    /**
     * Time of the first failure of the current login, not of the first try. Other errors are
     * retried until 20000 ms have passed since this time, and it returns to 0 when the login ends
     * in a reported failure.
     */
    public long mToBeginLoginTime = 0;     //开始登录的时间

    /**
     * Saved accounts as read from accountDao. Entry i matches entry i of mAccountNames, and the
     * delete listener depends on that.
     */
    public List<DbXmAccount> mAccountList;

    /**
     * Names shown in the account dropdown, built from mAccountList in the same order.
     */
    public List<String> mAccountNames = new ArrayList<>();
    /**
     * Replaced with a new instance whenever the name list is rebuilt or shortened, rather than
     * updated in place.
     */
    public AccountAdapter accountAdapter;
    public AccountDeleteListener mAccountDeleteListener = new AccountDeleteListener();
    public SharedPreferences preferences;

    /////////////////////////取消登录的监听Listener类/////////////////////////
    public class LoadingCancelListener implements LoadingDialog.LoadingDialogListener {

        /**
         * Marking the login as canceled first makes any failing attempt in the next two seconds
         * take its canceled branch instead of rescheduling. The dialog itself is dismissed only
         * after 2000 ms.
         */
        @Override
        public void onCancel(LoadingDialog dialog) {
            mIsCanceledlogin = true;
            // 延迟2秒后关闭加载框
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoginLoading(mLoadingCancelListener);
                }
            }, 2000);
        }

    }

    /////////////////////////account list delete listener/////////////////////////
    public class AccountDeleteListener implements AccountAdapter.OnDeleteClickListener {

        /**
         * Removes the saved account at the tapped dropdown position. If the field shows the
         * remembered name stored under KEY_USER_NAME, that preference is cleared so smartLogin
         * will not refill it. If the field shows the account being deleted, both fields are
         * emptied. Both checks read mAccountList before anything is removed.
         */
        @Override
        public void onDeleteClick(View v, int position) {
            if (mAccountAtv.getText().toString().trim().equals(
                    mSharedPreferences.getString(AppPrefKeys.KEY_USER_NAME, ""))) {

                mSharedPreferences
                        .edit()
                        .putString(AppPrefKeys.KEY_USER_NAME, null)
                        .commit();
            }
            if (mAccountAtv.getText().toString().trim().equals(
                    mAccountList.get(position).getUserName())) {

                mAccountAtv.setText("");
                mPasswordPet.setText("");
            }
            // The database row goes first, then the entry in each of the two in-memory lists at
            // the same index, so name i still matches account i. A new adapter is then built over
            // the shortened name list.
            accountDao.deleteAccount(mAccountList.get(position));
            mAccountNames.remove(position);
            mAccountList.remove(position);
            accountAdapter = new  AccountAdapter(LoginActivity.this.getContext(), mAccountNames, mAccountDeleteListener);
            mAccountAtv.setAdapter(accountAdapter);
            accountAdapter.notifyDataSetChanged();
        }

    }

    /////////////////////////QQ登录的监听Listener类/////////////////////////
    public class QqLoginListener implements IUiListener {
        /**
         * Parses the QQ response as JSON, where ret 0 means success. The expiry is stored as an
         * absolute epoch second: at now 1000 s with expires_in 7200 the stored value is "8200",
         * and loginQq later turns it back into a remaining lifetime. The lowercased openid and the
         * access token are verified as login way 11 before any account login starts. Any other
         * ret, or a parse error, only closes the loading dialog.
         */
        @Override
        public void onComplete(Object aResponse) {
            LogUtil.d("[LoginActivity]mTencent login onComplete");
            try {
                JSONObject obj = new JSONObject(aResponse.toString());
                int ret = obj.getInt("ret");
                if (ret == 0) {
                    String openID = obj.getString("openid").toLowerCase();
                    String accessToken = obj.getString("access_token");
                    saveStringInSharedPreferences("qq_expires_at", "" + (System.currentTimeMillis() / 1000 + obj.getLong("expires_in")));
                    ThirdPartyVerifier.verify(11, new ThirdVerifyListener(11), new String[]{openID, accessToken});
                }else {
                    dismissLoading();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                dismissLoading();
            }
        }

        /**
         * A QQ authorization error, like a cancel below, only closes the loading dialog; no retry
         * is scheduled.
         */
        @Override
        public void onError(UiError aUiError) {
            LogUtil.i("[LoginActivity][loginQQ]mTencent login onError");
            dismissLoading();
        }

        @Override
        public void onCancel() {
            LogUtil.i("[LoginActivity][loginQQ]mTencent login onCancel");
            dismissLoading();
        }

        @Override
        public void onWarning(int i) {
            LogUtil.w("[LoginActivity][loginQQ]onWarning:"+i);
        }
    }
    /////////////////////////第三方身份验证的监听Listener类：验证通过后以该身份登录/////////////////////////
    public class ThirdVerifyListener implements ThirdPartyVerifyListener {
        /**
         * Login way code carried from verification into loginThirdParty. It is 11 on the QQ path
         * and 12 on the WeChat path.
         */
        private final int loginWay;

        public ThirdVerifyListener(int loginWay) {
            this.loginWay = loginWay;
        }

        /**
         * Swaps the generic loading dialog for the cancelable login dialog. It then logs in with
         * the verified id, token, avatar URL and nickname, passing an empty phone number.
         */
        @Override
        public void onGetRealOpenId(String openId, String token, String headUrl, String nick) {
            dismissLoading();
            showLoginLoading(mLoadingCancelListener);
            LogUtil.i("[LoginActivity]verifyThirdLogin success, loginWay:" + loginWay + ", openId:" + openId
                    + ", headUrl:" + headUrl + ", nickname:" + nick);
            loginThirdParty(loginWay, openId, token, headUrl, nick, "");
        }

        @Override
        public void onError(String bizDeclaration) {
            LogUtil.e("[LoginActivity]verifyThirdLogin error:" + bizDeclaration);
            ToastUtil.showToast(mActivity, R.string.login_err_try_later);
            dismissLoading();
        }
    }
    /////////////////////////wx登录的监听Listener类/////////////////////////
    public class WxLoginEventReceiver extends EventSubscriberBase {
        /**
         * Handles the WeChat authorization result posted on the event bus. It unregisters itself
         * first, so one registration in loginWeChat serves exactly one response; errors from
         * unregistering are ignored. Only an ERR_OK SendAuth response goes on to verification,
         * with its code sent as login way 12. Any other response closes the loading dialog.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(SessionEvent event) {
            try {
                EventBusHelper.getInstance().unregister(mWxLoginEventReceiver);
            } catch (Exception ignore) {
            }
            // 微信同意授权：验证它的授权码后登录
            if (event.resp instanceof SendAuth.Resp && event.resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ThirdPartyVerifier.verify(12, new ThirdVerifyListener(12), new String[]{((SendAuth.Resp) event.resp).code});
                return;
            }
            dismissLoading();
        }
    }
    /////////////////////////主页进入相关信息/////////////////////////
    public static class LoginHandler extends WeakHandler<LoginActivity> {
        public LoginHandler(LoginActivity owner) {
            super(owner);
        }

        /**
         * Case 1 closes the login dialog. It stores the account only for password logins, marked
         * by arg2 0, taking the name and password from the LoginCredential in msg.obj. Third-party
         * logins send arg2 -1 and only set mEnableAuto. Either way the main screen opens next.
         * Case 5 asks the user to pick a region.
         */
        @Override
        public void handleOwnerMessage(LoginActivity owner, Message msg) {
            switch (msg.what) {
                case 1://登录成功，关闭LoadingDialog
                    owner.dismissLoginLoading(owner.mLoadingCancelListener);
                    LoginCredential credential = (LoginCredential) msg.obj;
                    int paramType = msg.arg2;

                    if(paramType == 0){
                        //给账号列表加入账号（arg2 为 0：账号密码登录；arg1 是 userId）
                        owner.saveAccountFromResult(paramType, credential.username, credential.password);
                    }else{
                        owner.mEnableAuto = true;
                    }

                    //进入主页面
                    owner.enterMainActivity();
                    break;

                case 5: //未选国家地区
                    owner.showRelocateDialog();
                    break;
                default:
                    break;
            }
        }
    }

    public static class LoginHandlerCallback implements BaseThreadHandler.SafeCallback {

        /**
         * Runs for messages sent through the sub-thread handler set up in onCreate. What 0 carries
         * a LoginCredential from scheduleLoginMessage; what 4 comes from retryLoginDelayed and
         * starts local login again. It returns false for every message.
         */
        @Override
        public boolean safeHandleMessage(Object owner, Message msg) {
            LoginActivity outer = (LoginActivity) owner;
            // 在子线程中处理登录
            switch (msg.what) {
                case 0:
                    //账号密码登录
                    LoginCredential credential = (LoginCredential) msg.obj;
                    outer.loginAmazon(credential.username, credential.password);
                    break;
                case 4:
                    //进行本地模式登录
                    outer.startLocalLogin();
                default:
                    break;
            }
            return false;
        }

    }

    /**
     * The order of steps matters. The sub-thread callback is installed before anything can queue a
     * login, the layout is chosen before initView looks up views, and registerOpenPlatform runs
     * after the view model exists. If an account is already current, the activity goes straight to
     * the main screen without registering itself. Otherwise it fills the last user name and takes
     * one of three paths: a pending relogin, the UI test service when RUN_MODE is 2, or the smart
     * login flow.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class) ;

        preferences =  getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        String countryCode = DeviceLocaleUtil.getCountryCode();
        // A device with no country code falls back to CN, so CountryConfigFactory always receives
        // a code.
        if(TextUtils.isEmpty(countryCode)){
            countryCode = "CN";
        }
        LogUtil.i("[LoginActivity]onCreate countryCode:"+countryCode);
        mCountry = CountryConfigFactory.create(this, countryCode);
        mNetUtil = new NetUtil(this);

        /////////////////////////subThread handler/////////////////////////
        setSubThreadCallback(mNoMainThreadDealCallback);

        // 设置布局文件
        if (viewModel.isQqFamily()) {
            setContentView(R.layout.activity_login_qq_family);
        } else {
            if (ActivityUtil.isV2Style(this)) {
                setContentView(R.layout.activity_login_v2);
            } else {
                setContentView(R.layout.activity_login_custom);
            }
        }
        /////////////////////////var init/////////////////////////
        accountDao = AccountDaoProvider.get(this);
        registerOpenPlatform();
        /////////////////////////view init/////////////////////////
        initView();
        // Returning here skips addActivity and every auto-login path; enterMainActivity finishes
        // this activity.
        if (pelrelioSystem.xmGetCurAccount() != null) { // 已经登录则进入主界面
            enterMainActivity();
            return;
        }
        addActivity(this);
        LoginDataStore.init(this);
        // 初始化用户名和密码
        refreshAccountHint();
        String account = getStringFromSP("username", "");
        LogUtil.i("[LoginActivity]getStringFromSP, username: " + account);
        if (!account.equals(""))
            mAccountAtv.setText(account);
        // NeedReLogin is cleared before the attempt, so it is acted on only once. The password
        // comes from the saved login data only when that data belongs to the same account. With no
        // password the dialog closes and the user logs in by hand. Otherwise, after 500 ms, the
        // connection is started and the saved login is sent.
        if (getBooleanFromSP("NeedReLogin", false)) {
            // relogin
            showLoginLoading(mLoadingCancelListener);
            saveBooleanInSharedPreferences("NeedReLogin", false);
            XmDataLogin saved = LoginDataStore.getLoginData(mActivity);
            String psw = saved != null && account.equals(saved.account) ? saved.password : "";
            LogUtil.d("[LoginActivity]relogin username:" + account);
            if (!psw.equals("")) {
                mPasswordPet.setText(psw);
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        ConnectionManager.getInstance().connect();
                        loginWithSavedAccount();
                    }
                }, 500);
            } else {
                dismissLoginLoading(mLoadingCancelListener);
            }
            return;
        }
        // An empty code was replaced with CN above, so this branch runs whenever the relogin path
        // did not return.
        if (!TextUtils.isEmpty(countryCode)) {
            ConnectionManager.getInstance().connect();
            if (AppPrefKeys.RUN_MODE == 2) {
                //UI Test
                LogUtil.e("[LoginActivity]TestService LoginActivity==bindService==");
                bindService(new Intent(this, XmLoginTestService.class), mTestConnection, Context.BIND_AUTO_CREATE);
            } else {
                LogUtil.d("[LoginActivity]onCreate smartlogin.");
                startSmartLoginFlow();
            }
        }
    }

    // UI 测试：远端测试控制器发来的账号密码在此登录
    private final ServiceConnection mTestConnection = new ServiceConnection() {
        // The test binder's login callback moves onto the UI thread with runOnUiThread before it
        // touches the fields and calls checkAndLogin. readyForLogin is signalled only after both
        // callbacks are set.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            XmLoginTestService.TestBinder binder = (XmLoginTestService.TestBinder) service;
            binder.setLoginCallback((account, password) -> runOnUiThread(() -> {
                mAccountAtv.setText(account);
                mPasswordPet.setText(password);
                checkAndLogin();
            }));
            binder.setLogoutCallback(() -> pelrelioSystem.xmLogout());
            binder.readyForLogin();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Starts the background account load and runs smartLogin right away. smartLogin queries the
     * DAO itself through fillAccountFromDb, so it does not wait for the dropdown list.
     */
    public final void startSmartLoginFlow() {
        loadAccountsAsync();
        smartLogin();
    }

    /**
     * Reads mAccountList on a NetAsyncTask worker and returns the failure result when the list is
     * null. In onSuccess, a non-null list rebuilds mAccountNames in the same order and attaches a
     * fresh adapter, which keeps the index pairing the delete listener needs.
     */
    public final void loadAccountsAsync() {
        NetAsyncTask.netParallExecute(new NetRunable() {

            @Override
            public NetInfo run(NetInfo.NetPara input) {
                loadAccountList();
                if (mAccountList == null) {
                    return NetInfo.getFai();
                }
                return NetInfo.getSuc();
            }
        }, new NetAbsCallback() {
            @Override
            public void onSuccess(NetInfo.NetSuc output) {
                mAccountNames.clear();
                if (mAccountList == null)
                    return;
                for (int i = 0; i < mAccountList.size(); i++) {
                    mAccountNames.add(mAccountList.get(i).getUserName());
                }
                accountAdapter = new AccountAdapter(LoginActivity.this.getContext(), mAccountNames, mAccountDeleteListener);
                mAccountAtv.setAdapter(accountAdapter);

            }
        }, null);
    }

    /**
     * Looks up the account among all saved accounts, ignoring case. Saved "Alice" matches input
     * "alice", but the field receives "alice" as given. On a match it fills both fields, hides the
     * password and the show-password toggle, and returns true. It returns false when nothing
     * matches or the list is null.
     */
    public final boolean fillAccountFromDb(String account) {
        List<DbXmAccount> accountList = accountDao.queryForAllAccount();
        if (accountList == null) {
            return false;
        }
        for (int i = 0; i < accountList.size(); i++) {
            if (accountList.get(i).getUserName().toLowerCase().equals(account.toLowerCase())) {
                mAccountAtv.setText(account);
                mPasswordPet.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);//显示成英文样式

                //选择后设置不可见
                mShowPswButton.setBackground(getResources().getDrawable(R.drawable.unshowpsw));
                mShowPswButton.setVisibility(View.INVISIBLE);
                String psw = accountList.get(i).getPassword();
                // pswAutoFilled is false while the text is set, so the password watcher treats the
                // fill as an ordinary change. It is then set to true, so the user's next edit
                // replaces the saved password.
                pswAutoFilled = false;
                mPasswordPet.setText(psw);
                pswAutoFilled = true;
                return true;
            }
        }

        return false;
    }

    public final void loadAccountList() {
        mAccountList = accountDao.queryForAllAccount();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // When the privacy policy is not yet agreed, relogin and auto login are switched off
        // before the dialog appears. onCreate's relogin path and smartLogin then find both off.
        boolean isAgree = PrivacyPolicyHelper.isAgreed(pelrelioApp);
        LogUtil.i("[LoginActivity]onCreate() privacyAgreed=[" + isAgree + "].");
        if (!isAgree) {
            saveBooleanInSharedPreferences("NeedReLogin", false);
            LoginDataStore.setAutoLogin(mActivity, false);
            showPrivacyDialog();
        }
        // Outside the QQ family layout the local login row is hidden. The QQ family layout instead
        // gets the QQ and WeChat buttons wired below.
        if (!viewModel.isQqFamily()) {
            mLocalLoginLayout = ((LinearLayout) findViewById(R.id.local_login));
            mLocalLoginLayout.setVisibility(View.GONE);
        }

        if (viewModel.isQqFamily()) {
            // qq登录
            mQQLoginLayout = findViewById(R.id.vThirdQQ);
            // Both third-party buttons run the same gate. The privacy policy must be agreed, the
            // platform is registered (a no-op after the first time), and a stored country
            // political code is required, or else message 5 opens the region dialog. The init
            // service is started if the system is not initialized yet.
            mQQLoginLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i("[LoginActivity]onClick() vThirdQQ.");
                    if (!checkPrivacyAgreed()) {
                        return;
                    }
                    //当需要使用第三方登录功能时，提前初始化QQ、wx库
                    registerOpenPlatform();

                    String countryPoliticalCode = preferences.getString("curkeyCountryPolitical","");
                    if(TextUtils.isEmpty(countryPoliticalCode)){
                        mHandler.sendEmptyMessage(5);
                        return;
                    }
                    if(!pelrelioSystem.isInited()){
                        startService(new Intent(mActivity, XmInitMsgService.class));
                    }
                    loginQq();
                }
            });
            // wx登录
            mWxLoginLayout = findViewById(R.id.vThirdWx);
            mWxLoginLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i("[LoginActivity]onClick() vThirdWx.");
                    if (!checkPrivacyAgreed()) {
                        return;
                    }
                    //当需要使用第三方登录功能时，提前初始化QQ、wx库
                    registerOpenPlatform();

                    String countryPoliticalCode = preferences.getString("curkeyCountryPolitical","");
                    if(TextUtils.isEmpty(countryPoliticalCode)){
                        mHandler.sendEmptyMessage(5);
                        return;
                    }
                    if(!pelrelioSystem.isInited()){
                        startService(new Intent(mActivity, XmInitMsgService.class));
                    }
                    loginWeChat();
                }
            });
        }
        mAccountSpinner = findViewById(R.id.account_spinner);
        // When the field has text, the adapter's filter is reset with null and the adapter
        // reattached. The dropdown then lists every saved account instead of only those matching
        // the typed text.
        mAccountSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(accountAdapter!=null){
                    String input = mAccountAtv.getText().toString();
                    if(StringUtil.isNotEmpty(input)){
                        accountAdapter.getFilter().filter(null);
                        mAccountAtv.setAdapter(accountAdapter);
                        mAccountAtv.showDropDown();
                        return ;
                    }
                }
                mAccountAtv.showDropDown();
            }
        });

        // 注册新账户
        TextView btnForgetPsw = (TextView) bindClick(R.id.btn_login_register);
        btnForgetPsw.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btnForgetPsw.getPaint().setAntiAlias(true);//抗锯齿
        // 登录按钮
        mLoginButton = (Button) bindClick(R.id.btn_login_login);
        // Stays unclickable until the password watcher sees at least six characters.
        mLoginButton.setClickable(false);

        // 清空输入内容按钮
        mClearButton = findViewById(R.id.btn_clear);
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAccountAtv.setText("");
                mPasswordPet.setText("");
            }
        });
        // 本地模式
        bindClick(R.id.btn_local_login);
        // 忘记密码
        bindClick(R.id.btn_login_forget_psw);
        // 问题反馈
        bindClick(R.id.btn_login_problem_feedback);
        // 说明书
        bindClick(R.id.btn_video_help);
        // Ip 测试工具
        bindClick(R.id.check_ip);
        // 可见密码
        mShowPswButton = bindClick(R.id.cb_see_psw);
        // 帐号
        mAccountAtv = (AutoCompleteTextView) findViewById(R.id.et_login_account);
        /***用户名输入框的焦点处理事件****/
        mAccountAtv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // 获得焦点时显示清空按钮，失去焦点时隐藏清空按钮
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(mAccountAtv.getText().toString())) {
                        mClearButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    mClearButton.setVisibility(View.GONE);
                }
            }
        });

        mAccountAtv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });

        /***用户名输入框条目点击事件****/
        mAccountAtv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's tv_account text is looked up with fillAccountFromDb. Auto login
                // is turned off because the user is choosing an account by hand.
                TextView textView = (TextView) view
                        .findViewById(R.id.tv_account);
                fillAccountFromDb(textView.getText().toString());
                mEnableAuto = false;

                Editable etAccount = null;
                // The cursor moves to the end of the filled name only when the field has focus.
                if (mAccountAtv.isFocused()) {
                    etAccount = mAccountAtv.getText();
                }
                if (etAccount != null)
                    Selection.setSelection(etAccount, etAccount.length());

                hideSoftInput();
            }
        });

        /***用户名输入框内容监测事件****/
        mAccountAtv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    // 内容为空，隐藏清空按钮
                    mClearButton.setVisibility(View.INVISIBLE);
                } else {
                    // 有焦点时显示清空按钮
                    if (mAccountAtv.hasFocus()) {
                        mClearButton.setVisibility(View.VISIBLE);
                    }
                }
                if (pswAutoFilled) {// 账号被修改时清空自动填充的密码
                    mPasswordPet.setText("");
                    pswAutoFilled = false;
                }
            }
        });

        /****用户密码输入框台部件的初始化****/
        mPasswordPet = (PasswordText) findViewById(R.id.et_login_password);
        mIsSeePsw = false;

        /***密码输入框的监测事件****/
        mPasswordPet.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Together, the three callbacks make the first edit of an autofilled password replace it
        // with only what was typed. Example: with "secret12" autofilled, the user types "a" at the
        // end. beforeTextChanged saves "secret12", onTextChanged sees "secret12a" and keeps "a",
        // and afterTextChanged clears the field and leaves "a". A deletion or an edit in the
        // middle fails the startsWith check, so textChanged stays empty and the field is cleared.
        mPasswordPet.addTextChangedListener(new TextWatcher() {
            public String textChanged = "";
            public String textChangedPre = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (pswAutoFilled) {
                    textChangedPre = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (pswAutoFilled) {
                    if (s.toString().startsWith(textChangedPre)) {
                        textChanged = s.toString().substring(textChangedPre.length(), s.toString().length());
                    }
                }
                String content = s.toString();
                int passwordCount = content.length();
                // The threshold is six characters: "abcde" leaves the button unclickable and
                // "abcdef" enables it. The custom button backgrounds are swapped only outside the
                // QQ family layout.
                if (passwordCount >= 6) {
                    mLoginButton.setClickable(true);
                    if (!viewModel.isQqFamily()) {
                        mLoginButton.setBackgroundResource(R.drawable.sel_v2_button);
                    }
                } else {
                    mLoginButton.setClickable(false);
                    if (!viewModel.isQqFamily()) {
                        mLoginButton.setBackgroundResource(R.drawable.sel_v2_button_disable);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (pswAutoFilled) {// 自动填充的密码被修改时，只保留新输入的内容
                    // The flag is cleared before clear() and append() because those edits fire
                    // this watcher again. If it were still set, they would be handled as another
                    // edit of autofilled text. The show-password toggle, hidden during autofill,
                    // comes back now that the text is the user's own.
                    pswAutoFilled = false;
                    s.clear();
                    s.append(textChanged);
                    textChanged = "";
                    Selection.setSelection(s, s.length());
                    mShowPswButton.setVisibility(View.VISIBLE);
                } else if (s != null) {//光标移动到最后
                    Selection.setSelection(s, s.length());
                }
            }
        });

    }

    /**
     * Returns false only when the view model requires a privacy policy that has not been agreed;
     * in every other case it returns true.
     */
    public boolean checkPrivacyAgreed() {
        if (!viewModel.isPrivacyRequired()) {
            return true;
        } else {  //检测用户是否已经同意了隐私政策
            if (!PrivacyPolicyHelper.isAgreed(pelrelioApp)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setupSystemBars() {
        SystemBarUtil.setupBars(findViewById(R.id.root_container), true, true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Refills the last user name from KEY_USER_NAME. It logs in automatically only if the name is
     * found among saved accounts, saved login data exists, and the stored auto-login flag is on. A
     * name with no saved account shows and immediately dismisses the login dialog and clears
     * mEnableAuto; missing login data clears it without the dialog. With a null accountDao nothing
     * happens.
     */
    public final void smartLogin() {
        LogUtil.i("[LoginActivity]smartLogin accountDao:" + accountDao);
        if (accountDao != null) {
            mEnableAuto = LoginDataStore.isAutoLogin(mActivity);
            String userName = mSharedPreferences.getString(AppPrefKeys.KEY_USER_NAME, "");
            LogUtil.i("[LoginActivity][smartLogin]userName:"
                    + userName + ", isAutoLogin:" + mEnableAuto);
            boolean isFound = fillAccountFromDb(userName);
            if (!isFound) {
                showLoginLoading(mLoadingCancelListener);
                dismissLoginLoading(mLoadingCancelListener);
                mEnableAuto = false;
                return;
            }
            final XmDataLogin xmData = LoginDataStore.getLoginData(mActivity);
            LogUtil.i("[LoginActivity][smartLogin]LoginData:" + xmData);
            if (xmData == null) {
                mEnableAuto = false;
                return;
            }
            if (mEnableAuto) {
                loginWithSavedAccount();
            }
        }
    }


    /**
     * Replays the stored login. For loginWay 0 it shows the login dialog on the UI thread and
     * queues a password login with the saved account and password after 10 ms. Null data returns
     * with no action.
     */
    public final void loginWithSavedAccount() {
        XmDataLogin xmData = LoginDataStore.getLoginData(mActivity);
        LogUtil.i("[LoginActivity]in LoginActivity, login, data: " + xmData);
        if (xmData == null) {
            return;
        }
        if (xmData.loginWay == 0) { // 账号密码登录
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoginLoading(mLoadingCancelListener);
                }
            });
            LogUtil.i("[LoginActivity]sendLoginMsg, in LoginActivity login method");
            scheduleLoginMessage(xmData.account, xmData.password, 10);
        } else {
            mSubThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 10);
        }
    }

    /**
     * Runs one password login attempt through the SDK with token "0" and type 0. On error: code
     * 1201 is retried every 1000 ms for up to 14 s, codes known to handleCommonErr end with a
     * toast, and no network ends the login. Any other error is retried until 20 s after the first
     * failure, unless the login was canceled. On success it saves the login data, user id, user
     * name and first login time, then sends message 1.
     */
    public final void loginAmazon(final String userName, final String password) {
        final long startTime = System.currentTimeMillis();
        LogUtil.d("[LoginActivity]login_tokenType: 0");
        String login_token = "0";
        LogUtil.d("[LoginActivity]login_token: " + login_token);

        try {
            pelrelioSystem.xmAmazonLogin(userName, password, login_token, 0, new OnXmListener<XmAccount>() {
                @Override
                public void onErr(XmErrInfo info) {
                    int errId = (int) info.errId;
                    long errCode = info.errCode;
                    LogUtil.i("[LoginActivity]xmAmazonLogin onErr info: " + info.toString());
                    // Both timers are activity fields, so they survive across retries of one
                    // login. Any error other than a 1201 inside its window clears
                    // mLastLoginRepeatTime. mToBeginLoginTime is cleared when the login ends with
                    // a reported failure.
                    if (mLastLoginRepeatTime == 0) {
                        mLastLoginRepeatTime = System.currentTimeMillis();
                    }
                    if (mToBeginLoginTime == 0) {
                        mToBeginLoginTime = System.currentTimeMillis();
                    }
                    // Example: the first 1201 at t=0 opens the window, and retries follow every
                    // 1000 ms. The first 1201 that returns at t≥14000 clears the window and falls
                    // through to handleCommonErr, whose 1201 case shows the other-device toast.
                    if (errCode == 1201 && (System.currentTimeMillis() - mLastLoginRepeatTime < 14000)) {
                        //被挤兑时延迟重新登录
                        LogUtil.i("[LoginActivity]sendLoginMsg, XmErrInfo.ERR_NO_USER_LOGINREPEAT");
                        scheduleLoginMessage(userName, password, 1000);
                        return;
                    } else {
                        mLastLoginRepeatTime = 0;
                    }
                    if (handleCommonErr(errId, (int) errCode)) {
                        dismissLoginLoading(mLoadingCancelListener);
                        LogReporter.end(LogAction.Login, true);
                        mToBeginLoginTime = 0;
                        return;
                    }

                    if (!mNetUtil.isHaveAvailableNet()) {
                        LogUtil.i("[LoginActivity]login finished isHaveAvailableNet check false!");
                        dismissLoginLoading(mLoadingCancelListener);

                        ToastUtil.showToast(getContext(), R.string.your_phone_have_no_net);
                        mToBeginLoginTime = 0;
                        return;
                    }

                    if (!mIsCanceledlogin) {
                        long timeSinceBegin = System.currentTimeMillis() - mToBeginLoginTime;
                        // These three error codes also restart the connection before the retry.
                        if (errCode == 500005 || errCode == 30001 || errCode == 5000011) {
                            ConnectionManager.getInstance().connect();
                        }
                        // The retry delay depends on how long this try took. A try that failed
                        // after 120 ms retries in 100 ms; one that failed after 450 ms retries in
                        // 300 ms. Once 20000 ms have passed since the first failure, the dialog
                        // closes and handleXmErr, or else a generic toast, reports the error.
                        if (timeSinceBegin < 20000) {
                            long timePased = System.currentTimeMillis() - startTime;
                            LogUtil.i("[LoginActivity]sendLoginMsg, LoginActivity xmAmazonLogin onError");
                            scheduleLoginMessage(userName, password, timePased < 300 ? 100 : 300);
                        } else {
                            dismissLoginLoading(mLoadingCancelListener);
                            if (!handleXmErr(info.errId, info.errCode)) {
                                ToastUtil.showToast(getContext(), R.string.login_exception_err);
                            }
                            LogUtil.i("[LoginActivity]login finished failed exceed 20s");
                            mToBeginLoginTime = 0;
                        }
                    } else {
                        LogReporter.end(LogAction.Login, true);
                        dismissLoginLoading(mLoadingCancelListener);
                        if (!handleXmErr(info.errId, info.errCode)) {
                            ToastUtil.showToast(getContext(), R.string.login_exception_err);
                        }
                        mToBeginLoginTime = 0;
                    }

                }

                @Override
                public void onSuc(XmAccount account) {
                    LogUtil.d("[LoginActivity]xmAmazonLogin onSuc outinfo: " + account.toString());
                    LogUtil.i("[LoginActivity]the_mgr_connect_out_of_time root cause, get MgrIp after login: %d",
                            account.getmMgrIp());
                    //record autologin info
                    XmDataLogin xmData = new XmDataLogin(0,
                            userName, password, account.getmMgrIp());
                    LoginDataStore.saveLoginData(mActivity, xmData);
                    //record account info
                    LogUtil.d("[LoginActivity]saveStringInSharedPreferences:" + userName);
                    //record ex info
                    XmLoginExtraInfo extraInfo = new XmLoginExtraInfo();
                    int userId = account.getmUserId();
                    extraInfo.setUserId(userId);
                    LoginDataStore.saveLoginExtraInfo(mActivity, extraInfo);
                    LogUtil.i("[LoginActivity]setLoginExtraInfo:" + userName
                            + ", userId=" + userId);
                    //put "username"; the password stays only in the login data that relogin reads
                    saveStringInSharedPreferences("username", userName);
                    long firstLoginTime = LoginDataStore.getFirstLoginTime(getContext());
                    // A first login time of 0 means none was recorded. Only in that case is the
                    // current time saved and isPlay reset to false.
                    if (firstLoginTime == 0) {
                        long currentTimeMillis = System.currentTimeMillis();
                        LogUtil.i("[LoginActivity]saveStringInSharedPreferences: timestamp : " + currentTimeMillis);
                        LoginDataStore.setFirstLoginTime(getContext(), currentTimeMillis);
                        saveBooleanInSharedPreferences("isPlay", false);
                    }

                    //进入主界面作后续处理
                    Message msg = mHandler.obtainMessage(1);
                    msg.obj = new LoginCredential(userName, password);
                    msg.arg1 = userId;
                    msg.arg2 = 0;
                    mHandler.sendMessage(msg);
                    viewModel.onLoginSuccess(account);
                    UserTrackHelper.setUserAccount(getApplicationContext(), userName);
                }
            });
        } catch (Exception e) {
            LogUtil.d("[LoginActivity]Login--pelrelioSystem.xmLogin--" + e.toString());

            if (!mNetUtil.isHaveAvailableNet()) {
                LogUtil.e("[LoginActivity][LoginException]#isHaveAvailableNet check false in loginActivity!");
                dismissLoginLoading(mLoadingCancelListener);
                ToastUtil.showToast(getContext(), R.string.your_phone_have_no_net);
                return;
            }
            if (!mIsCanceledlogin) {
                long timePased = System.currentTimeMillis() - startTime;
                long time2Login = timePased < 300 ? 100 : 300;
                LogUtil.i("[LoginActivity]sendLoginMsg, LoginActivity Exception, msgDelayTime:%d", time2Login);
                scheduleLoginMessage(userName, password, time2Login);
            } else {
                LogUtil.i("[LoginActivity]login cancled by user");
                dismissLoginLoading(mLoadingCancelListener);
                ToastUtil.showToast(getContext(), R.string.login_exception_err);
            }
        }

    }

    /**
     * Shows a toast and returns true for codes 104, 102 and 1201; callers treat these as final and
     * stop retrying. Any other code returns false with no toast. errId is not read.
     */
    @Override
    public boolean handleCommonErr(int errId, int errCode) {
        boolean isCommErr = true;
        switch (errCode) {
            case 104://账号或密码错误
                ToastUtil.showToast(this, R.string.incorrect_password);
                break;
            case 102://账号不存在
                ToastUtil.showToast(this, R.string.the_account_is_not_exist);
                break;
            case 1201://账号已经登陆别的手机
                ToastUtil.showToast(this, R.string.this_account_has_been_logged_on_another_device);
                break;
            default:
                isCommErr = false;
                break;
        }
        return isCommErr;
    }


    /**
     * Starts a local-mode login. It needs an available network, shows the login dialog, and calls
     * the SDK. An onErr reports the error and, unless the login was canceled, queues message 4
     * again after 20 ms through retryLoginDelayed; a NotInitException is retried the same way. An
     * init-in-progress or another-user exception closes the dialog with no retry.
     */
    public final void startLocalLogin() {
        LogUtil.d("[LoginActivity]gotoLocalLogin: 1");
        if (!mNetUtil.isHaveAvailableNet()) {
            LogUtil.d("[LoginActivity]gotoLocalLogin: 2");
            ToastUtil.showToast(getContext(), R.string.your_phone_have_no_net);
            return;
        }

        LogUtil.d("[LoginActivity]gotoLocalLogin: 3");
        showLoginLoading(mLoadingCancelListener);

        try {
            pelrelioSystem.xmLocalLogin(new OnXmListener<XmAccount>() {
                @Override
                public void onErr(XmErrInfo err) {
                    LogUtil.d("[LoginActivity]gotoLocalLogin: 4");
                    dismissLoginLoading(mLoadingCancelListener);
                    handleXmErr(err.errId, err.errCode);

                    if (!mIsCanceledlogin) {
                        retryLoginDelayed();
                    }
                }

                @Override
                public void onSuc(XmAccount account) {
                    LogUtil.d("[LoginActivity]gotoLocalLogin: 5");
                    dismissLoginLoading(mLoadingCancelListener);
                    enterMainActivity();
                }
            });
        } catch (NotInitException e) {
            LogUtil.d("[LoginActivity]gotoLocalLogin: 6");
            if (!mIsCanceledlogin) {
                LogUtil.d("[LoginActivity]gotoLocalLogin: 7");
                retryLoginDelayed();
            } else {
                LogUtil.d("[LoginActivity]gotoLocalLogin: 8");
                dismissLoginLoading(mLoadingCancelListener);
            }
            e.printStackTrace();
        } catch (InInitTimeException e) {
            LogUtil.d("[LoginActivity]gotoLocalLogin: 9");
            dismissLoginLoading(mLoadingCancelListener);
            e.printStackTrace();
        } catch (AnotherUserLoginedException e) {
            LogUtil.d("[LoginActivity]gotoLocalLogin: 10");
            dismissLoginLoading(mLoadingCancelListener);
            ToastUtil.showToast(this, R.string.this_account_has_been_logged_on_another_device);
            e.printStackTrace();
        }
    }

    /**
     * Request code 100 is used by both startRegisterActivity and startForgetPasswordActivity.
     * Every result is also passed to the Tencent SDK, so a QQ authorization result reaches
     * mQQAuthListener.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if ((requestCode == 100) && (resultCode == 101)) { // RegResetPswActivity的回传值
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleRegisterResult(data);
                }
            });
        }

        //qq login
        com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, mQQAuthListener);
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 注册成功后，自动填充账号和密码并登录
    public final void handleRegisterResult(Intent data) {
        // Fills in the account and password from the intent extras and marks the password as
        // autofilled. When both are non-empty, it opens a login log record and queues a password
        // login 20 ms later.
        mEnableAuto = true;
        String account = data.getStringExtra("INTENT_KEY_STRING");
        mAccountAtv.setText(account);
        mPasswordPet.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);//显示成英文样式
        //选择后设置不可见
        mShowPswButton.setBackground(ContextCompat.getDrawable(this, R.drawable.unshowpsw));
        mShowPswButton.setVisibility(View.INVISIBLE);
        pswAutoFilled = false;
        String password = data.getStringExtra("INTENT_KEY_REGISTER_SUC_PASSWORD");
        mPasswordPet.setText(password);
        pswAutoFilled = true;
        if (StringUtil.isNotEmpty(mAccountAtv.getText().toString().trim()) && StringUtil.isNotEmpty(mPasswordPet.getText().toString())) {
            showLoginLoading(mLoadingCancelListener);
            LogReporter.begin(LogAction.Login,
                    new LogParam("username", mAccountAtv.getText().toString()),
                    new LogParam("log", "#auto login begin!"));
            LogUtil.i("[LoginActivity]sendLoginMsg, loginAfterRegisterSuc");
            scheduleLogin(mAccountAtv.getText().toString(), mPasswordPet.getText().toString());
        }
    }

    //点击事件处理
    @Override
    public void onClick(View v) {
        // Register, forgot password, login, local login and IP check share one gate. Without a
        // stored country political code, message 5 opens the region dialog and nothing else
        // happens; otherwise the connection is started if the system is not initialized. Problem
        // feedback and the manual open directly.
        int id = v.getId();
        if (id == R.id.cb_see_psw) {
            // Toggles between the hidden and visible password input types and swaps the toggle's
            // icon to match.
            if (mIsSeePsw) {
                v.setBackground(ContextCompat.getDrawable(this, R.drawable.unshowpsw));
                mPasswordPet.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);//显示成英文样式
                mIsSeePsw = false;
            } else if (!mIsSeePsw) {
                v.setBackground(ContextCompat.getDrawable(this, R.drawable.showpsw));
                mPasswordPet.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                mIsSeePsw = true;
            }
        } else if (id == R.id.btn_login_register) {
            String countryPoliticalCode = preferences.getString("curkeyCountryPolitical","");
            if(TextUtils.isEmpty(countryPoliticalCode)){
                mHandler.sendEmptyMessage(5);
                return;
            }
            if(!pelrelioSystem.isInited()){
                ConnectionManager.getInstance().connect();
            }

            startRegisterActivity();
        } else if (id == R.id.btn_login_forget_psw) {
            String countryPoliticalCode = preferences.getString("curkeyCountryPolitical","");
            if(TextUtils.isEmpty(countryPoliticalCode)){
                mHandler.sendEmptyMessage(5);
                return;
            }
            if(!pelrelioSystem.isInited()){
                ConnectionManager.getInstance().connect();
            }

            startForgetPasswordActivity();
        } else if (id == R.id.btn_login_login) {
            String countryPoliticalCode = preferences.getString("curkeyCountryPolitical","");
            if(TextUtils.isEmpty(countryPoliticalCode)){
                mHandler.sendEmptyMessage(5);
                return;
            }
            if(!pelrelioSystem.isInited()){
                ConnectionManager.getInstance().connect();
            }

            checkAndLogin();
        } else if (id == R.id.btn_local_login) {
            String countryPoliticalCode = preferences.getString("curkeyCountryPolitical","");
            if(TextUtils.isEmpty(countryPoliticalCode)){
                mHandler.sendEmptyMessage(5);
                return;
            }
            if(!pelrelioSystem.isInited()){
                ConnectionManager.getInstance().connect();
            }
            showLocalLoginConfirmDialog();
        } else if (id == R.id.btn_login_problem_feedback) {
            Intent intent = new Intent(this,ActivityProblemFeedback.class);
            startActivity(intent);
            playEnterAnim();
        } else if (id == R.id.btn_video_help) {
            // 跳转到说明书页面
            LogUtil.d("[LoginActivity]btn_video_help");
            Intent manualIntent = new Intent(mActivity, ActivityManual.class);
            manualIntent.putExtra("index", "Add_Device");
            startActivity(manualIntent);
            playEnterAnim();
        } else if (id == R.id.check_ip) {
            String countryPoliticalCode = preferences.getString("curkeyCountryPolitical","");
            if(TextUtils.isEmpty(countryPoliticalCode)){
                mHandler.sendEmptyMessage(5);
                return;
            }
            if(!pelrelioSystem.isInited()){
                ConnectionManager.getInstance().connect();
            }
            Intent correctIpIntent = new Intent(mActivity, CheckIpTestActivity.class);
            startActivity(correctIpIntent);
            playEnterAnim();
        }
    }

    public final void showLocalLoginConfirmDialog() {
        LogUtil.i("[LoginActivity]showLocalLoginConfirmDialog() called.");
        String content = "";
        // The prompt text follows the default locale's language: the Chinese string for zh, the
        // English string for any other language.
        if (Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage())) {
            content = this.getString(R.string.str_local_mode_use_prompt_content_text_zh);
        } else {
            content = this.getString(R.string.str_local_mode_use_prompt_content_text_en);
        }
        PwInfoDialog dialog = new PwInfoDialog(this);
        dialog.setDialogTitle(R.string.dialog_title);
        dialog.setMessageText(content);
        dialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
            @Override
            public void onClick() {
                LogUtil.i("[LoginActivity]showLocalLoginConfirmDialog:onClick() okBtn.");
                startLocalLogin();
            }
        });
        dialog.setCancelButton(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onClick() {
                LogUtil.i("[LoginActivity]showLocalLoginConfirmDialog:onClick() cancelBtn.");
            }
        });
        dialog.show();
    }

    /**
     * 检查登录的用户名与密码是否符合规范
     */
    public final void checkAndLogin() {
        // Goes on only with a non-empty account (after trimming) and a non-empty password. The
        // user name is lowercased before sending, while the password is sent as typed. The login
        // dialog is shown on the UI thread, and the login is queued 20 ms later.
        LogUtil.i("[LoginActivity]checkAndLogin");
        if (validateInput()) {
            String userName = mAccountAtv.getText().toString().toLowerCase();
            String password = mPasswordPet.getText().toString();
            LogReporter.begin(LogAction.Login,
                    new LogParam("username", userName),
                    new LogParam("log", "#user click login begin!"));
            // 显示正在登录dialog
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoginLoading(mLoadingCancelListener);
                }
            });
            LogUtil.i("[LoginActivity]sendLoginMsg, checkAndLogin");
            scheduleLogin(userName, password);
        }
    }

    /**
     * Only the account is trimmed, so a password made of spaces passes this check.
     */
    public final boolean validateInput() {
        return StringUtil.isNotEmpty(mAccountAtv.getText().toString().trim()) && StringUtil.isNotEmpty(mPasswordPet.getText().toString());
    }

    public final void startRegisterActivity() {
        Intent intent = new Intent(this,RegResetPswActivity.class);
        intent.putExtra("tag", RegResetPswActivity.TAG_REGISTER);
        startActivityForResult(intent, 100);
        playEnterAnim();
    }

    public final void startForgetPasswordActivity() {
        Intent intent = new Intent(this, RegResetPswActivity.class);
        intent.putExtra("tag", RegResetPswActivity.TAG_FORGET_PSW);
        startActivityForResult(intent, 100);
        playEnterAnim();
    }

    /**
     * A re-delivered intent checks for a current account and goes to the main screen if one
     * exists.
     */
    @Override
    public void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        XmAccount curAccount = pelrelioSystem.xmGetCurAccount();
        LogUtil.i("[LoginActivity]onNewIntent() account " + ((curAccount == null) ? "is null" : "existed."));
        if (curAccount != null) {
            enterMainActivity();
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.i("[LoginActivity]onDestroy begin");
        super.onDestroy();
        removeActivity(this);
        if (AppPrefKeys.RUN_MODE == 2) {
            unbindService(mTestConnection);
        }

        LogUtil.i("[LoginActivity]onDestroy end");
    }

    /**
     * Exiting takes two back presses within 2500 ms. The first shows a toast, sets exitPending and
     * restarts exitTimer, whose task clears the flag. Once a successful login has opened the main
     * screen, a press never exits and only repeats the toast.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitPending && !mIsGoMainActivityForSucLogin) {
                pelrelioApp.exitApp();
                return true;
            }
            ToastUtil.showTextToast(this, getResources().getString(R.string.exit_warn));
            exitPending = true;
            exitTimer.stopIfStarted();
            exitTimer.start(2500, false);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public boolean exitPending = false;

    /**
     * Its task clears exitPending; onKeyUp starts it with 2500 each time back is pressed.
     */
    public XmTimer exitTimer = new XmTimer(false) {
        @Override
        public void doInTask() {
            exitPending = false;
        }
    };

    /**
     * 进入主页面的操作
     */
    public final void enterMainActivity() {
        // The flag is set before finishing, so onKeyUp no longer exits the app from this screen.
        mIsGoMainActivityForSucLogin = true;
        gotoActivity(V2MainActivity.class);
        finish();

    }

    /**
     * Shows the loading dialog and turns off auto login. When the stored login came from QQ (way
     * 11) with both an id and a token, it loads them into the Tencent instance. The lifetime
     * passed is the stored expiry minus the current epoch second; stored "8200" at 1500 s gives
     * "6700". The login call is posted to the sub-thread handler.
     */
    public final void loginQq() {
        showLoading();

        mEnableAuto = false;
        XmDataLogin xmData = LoginDataStore.getLoginData(mActivity);
        if (xmData != null) {
            int loginWay = xmData.loginWay;
            LogUtil.i("[LoginActivity]loginQQ: data.loginWay: " + loginWay);
            if (loginWay == 11) {
                String openId = xmData.account;
                String token = xmData.password;
                if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(token)) {
                    mTencent.setOpenId(openId);
                    mTencent.setAccessToken(token, "" + (Long.parseLong(getStringFromSP("qq_expires_at", "0")) - System.currentTimeMillis() / 1000));
                }
            }

        }
        mSubThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                mTencent.login(mActivity,"all",mQQAuthListener);
            }
        });
    }

    /**
     * The event receiver is registered before the request is sent, so the WeChat response event
     * has a subscriber when it arrives. Registration errors are ignored.
     */
    public final void loginWeChat() {
        showLoading();
        try {
            EventBusHelper.getInstance().register(mWxLoginEventReceiver);
        } catch (Exception ignore) {
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);

        LogUtil.i("[LoginActivity]loginWX, send request");
    }

    /**
     * Logs in with a third-party identity. Error handling follows loginAmazon, but the retry delay
     * pads each try out to about 300 ms: a try that failed after 120 ms retries in 180 ms, and one
     * that failed after 500 ms retries in 10 ms. Retries are posted on the main handler. Success
     * sends message 1 with arg2 -1, so LoginHandler does not add the account to the saved list.
     */
    public final void loginThirdParty(final int loginWay,
                                 final String openId, final String token,
                                 final String imgHead, final String nickname, final String phoneNumber) {
        final long startTime = System.currentTimeMillis();
        // The encoded id goes to the SDK and into the success message. The saved login data and
        // every retry use the raw openId and token.
        final String signedId = CredentialEncoder.encode(loginWay, openId);
        try {
            pelrelioSystem.xmLoginThird(loginWay,
                    signedId, token, new OnXmListener<XmAccount>() {
                        @Override
                        public void onErr(XmErrInfo err) {
                            int errId = (int) err.errId;
                            long errCode = err.errCode;
                            LogUtil.i("[LoginActivity]loginThird: onError, mLastLoginRepeatTime:"
                                    + mLastLoginRepeatTime + " , toBeginLoginTime:" + mToBeginLoginTime);
                            if (mLastLoginRepeatTime == 0) {
                                mLastLoginRepeatTime = System.currentTimeMillis();
                            }
                            if (mToBeginLoginTime == 0) {
                                mToBeginLoginTime = System.currentTimeMillis();
                            }
                            if (errCode == 1201 &&
                                    (System.currentTimeMillis() - mLastLoginRepeatTime < 14000)) {
                                scheduleThirdPartyRetry(loginWay, openId, token, imgHead, nickname, phoneNumber, 1000);
                                return;
                            } else {
                                mLastLoginRepeatTime = 0;
                            }
                            if (handleCommonErr(errId, (int) errCode)) {
                                dismissLoginLoading(mLoadingCancelListener);
                                //日志上报
                                LogReporter.end(LogAction.Login, true);
                                mToBeginLoginTime = 0;
                                return;
                            }

                            if (!mNetUtil.isHaveAvailableNet()) {
                                LogUtil.i("[LoginActivity]loginThird: mNetUtil.isHaveAvailableNet(): false");
                                dismissLoginLoading(mLoadingCancelListener);
                                ToastUtil.showToast(getContext(), R.string.your_phone_have_no_net);
                                //日志上报
                                LogReporter.end(LogAction.Login, true);
                                mToBeginLoginTime = 0;
                                return;
                            }

                            if (!mIsCanceledlogin) {
                                if (System.currentTimeMillis() - mToBeginLoginTime < 20000) {
                                    long time2Login = System.currentTimeMillis() - startTime;
                                    time2Login = time2Login >= 300 ? 10 : 300 - time2Login;
                                    LogUtil.i("[LoginActivity]loginThird: retry login");
                                    scheduleThirdPartyRetry(loginWay, openId, token, imgHead, nickname, phoneNumber, time2Login);
                                } else {
                                    dismissLoginLoading(mLoadingCancelListener);
                                    if (!handleXmErr(err.errId, err.errCode)) {
                                        ToastUtil.showToast(getContext(), R.string.login_exception_err);
                                    }
                                    //日志上报
                                    LogReporter.end(LogAction.Login, true);
                                    mToBeginLoginTime = 0;
                                }
                            } else {
                                //日志上报
                                LogReporter.end(LogAction.Login, true);
                                dismissLoginLoading(mLoadingCancelListener);
                                if (!handleXmErr(err.errId, err.errCode)) {
                                    ToastUtil.showToast(getContext(), R.string.login_exception_err);
                                }
                                mToBeginLoginTime = 0;
                            }
                        }

                        @Override
                        public void onSuc(XmAccount account) {
                            LogUtil.i("[LoginActivity]loginThird: onSuccess");

                            int userId = account.getmUserId();

                            //将有关于此次登录返回信息保存到存储器中
                            XmDataLogin xmData = new XmDataLogin(loginWay, openId, token, imgHead, nickname, phoneNumber);
                            LoginDataStore.saveLoginData(mActivity, xmData);

                            XmLoginExtraInfo extraInfo = new XmLoginExtraInfo();
                            extraInfo.setUserId(userId);
                            LoginDataStore.saveLoginExtraInfo(mActivity, extraInfo);
                            LogUtil.i("[LoginActivity]setLoginExtraInfo: loginThird, userId=" + userId);

                            //日志上报
                            LogReporter.end(LogAction.Login, false,
                                    new LogParam("userid", "" + userId));

                            Message msg = mHandler.obtainMessage(1);
                            msg.obj = new LoginCredential(signedId, token);
                            msg.arg1 = userId;
                            msg.arg2 = -1;
                            mHandler.sendMessage(msg);
                            viewModel.onLoginSuccess(account);
                        }
                    });
        } catch (Exception e) {
            LogUtil.d("[LoginActivity]Login--pelrelioSystem.xmLogin--" + e);

            if (!mNetUtil.isHaveAvailableNet()) {
                LogAction action = LogAction.Login;
                LogReporter.append(action,
                        new LogParam("log", "#isHaveAvailableNet check false!")
                );
                LogReporter.end(action, true);
                dismissLoginLoading(mLoadingCancelListener);
                ToastUtil.showToast(getContext(), R.string.your_phone_have_no_net);
                return;
            }
            if (!mIsCanceledlogin) {
                long time2Login = System.currentTimeMillis() - startTime;
                time2Login = time2Login >= 300 ? 10 : 300 - time2Login;
                scheduleThirdPartyRetry(loginWay, openId, token, imgHead, nickname, phoneNumber, time2Login);
            } else {
                LogAction action = LogAction.Login;
                LogReporter.append(action,
                        new LogParam("log", "#isCanceledlogin check true!")
                );
                LogReporter.end(action, true);
                dismissLoginLoading(mLoadingCancelListener);
                ToastUtil.showToast(getContext(), R.string.login_exception_err);
            }
        }
    }

    /**
     * Returns early while a required privacy policy is unagreed, and in that case leaves
     * mThirdInit false so a later call can still register. The flag is checked and set under
     * mLock, so only the first caller goes on to create the QQ instance and the WeChat API. The QQ
     * instance uses the QQ_LOGIN_APP_ID manifest metadata.
     */
    public final void registerOpenPlatform() {
        // 需要同意隐私政策时，未同意前不初始化第三方开放平台
        if (viewModel.isPrivacyRequired()) {
            if (!checkPrivacyAgreed()) {
                LogUtil.i("[LoginActivity]registerOpenPlatform() cancel, user agreement not confirm.");
                return;
            }
        }
        synchronized (mLock) {
            if (mThirdInit) {
                LogUtil.i("[LoginActivity]registerOpenPlatform() mThirdInit is true.");
                return;
            }
            mThirdInit = true;
        }
        // 1. qq开放平台登录初始化
        mTencent = Tencent.createInstance(ConfigUtil.getMetaData(mActivity, "QQ_LOGIN_APP_ID"), getApplicationContext());
        // 2. 登录Wx开放平台初始化
        String wxAppId = "YOUR_WX_APP_ID";
        api = WXAPIFactory.createWXAPI(this, wxAppId, true);
        api.registerApp(wxAppId);
    }

    /**
     * Builds the agreement text from a format string holding the agreement and policy titles. It
     * finds each title in the result with indexOf, then colors it and makes it clickable.
     * LinkMovementMethod is what lets the ClickableSpans receive taps. Agreeing stores the
     * agreement and starts crash reporting; refusing acts as a back press.
     */
    public final void showPrivacyDialog() {
        PwInfoDialog privacyDialog = new PwInfoDialog(mActivity);
        privacyDialog.hideTitle();
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.privacy_agreement_dialog_content, null);
        TextView tvContent = (TextView) contentView.findViewById(R.id.tv_content2);

        String fullContent = String.format(getResources().getString(R.string.privacy_and_agreement_content2),

                getResources().getString(R.string.software_agreement),
                getResources().getString(R.string.privacy_policies));
        int provision = fullContent.indexOf(getResources().getString(R.string.software_agreement));

        int privacy = fullContent.indexOf(getResources().getString(R.string.privacy_policies));
        //SpannableString对象
        SpannableString spannableString = new SpannableString(fullContent);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.color_blue));
        spannableString.setSpan(span, provision, (provision + getResources().getString(R.string.software_agreement).length()), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(span, privacy, (privacy + getResources().getString(R.string.privacy_policies).length()), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                LogUtil.i("[LoginActivity]click user agreement");
                BizActivityUtil.openAgreement(mActivity, "provision");
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                LogUtil.i("[LoginActivity]click privacy policy");
                BizActivityUtil.openAgreement(mActivity, "pravicy");
            }
        };
        spannableString.setSpan(agreementSpan, provision, (provision + getResources().getString(R.string.software_agreement).length()), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(privacySpan, privacy, (privacy + getResources().getString(R.string.privacy_policies).length()), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvContent.setText(spannableString);
        //开启超链接支持
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        privacyDialog.setCustomContent(contentView);
        privacyDialog.setConfirmButton(R.string.privacy_and_agreement_agree, new DialogConfirmListener() {
            @Override
            public void onClick() {
                LogUtil.i("[LoginActivity]onClick() Agree.");
                PrivacyPolicyHelper.setAgreed(pelrelioApp, true);
                CrashReporter.init(LoginActivity.this);
            }
        });
        privacyDialog.setCancelButton(R.string.temporarily_not_used_refuse, new DialogCancelListener() {
            @Override
            public void onClick() { // 不同意则退出当前页面
                LogUtil.i("[LoginActivity]onClick GiveUp.");
                LoginActivity.this.onBackPressed();
            }
        });
        privacyDialog.setCancelable(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                privacyDialog.show();
            }
        });
    }

    /**
     * Coming back to this screen from another activity turns off auto login for this instance.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        mEnableAuto = false;
    }

    /**
     * 延迟后重新进行本地模式登录
     */
    public final void retryLoginDelayed() {
        // Clears the cancel flag and queues message 4, which LoginHandlerCallback turns into
        // another startLocalLogin after 20 ms.
        mIsCanceledlogin = false;
        mSubThreadHandler.sendEmptyMessageDelayed(4, 20);
    }

    /**
     * Called by LoginHandler for password logins. It looks for an exact, case-sensitive name match
     * in mAccountList, loading the list first if needed. A match gets its password updated;
     * otherwise a new row is inserted with the current account's user id. mAccountList itself is
     * not changed here.
     */
    public final void saveAccountFromResult(int loginWay, String userName, String psw) {
        if (accountDao != null) {
            if (mAccountList == null) {
                loadAccountList();
            }

            if (mAccountList != null) {
                DbXmAccount existingAccount = null;
                for (DbXmAccount account : mAccountList) {
                    if (account.getUserName().equals(userName)) {
                        existingAccount = account;
                        break;
                    }
                }
                if (existingAccount != null) {
                    existingAccount.setUserName(userName);
                    existingAccount.setPassword(psw);
                    accountDao.updateAccount(existingAccount);
                } else {
                    accountDao.insertAccount(new DbXmAccount(
                            userName,
                            psw,
                            1,
                            pelrelioSystem.xmGetCurAccount().getmUserId()
                    ));
                }
                mEnableAuto = true;
            }
        }
    }

    /**
     * 刷新帐号名称hint的显示
     */
    public final void refreshAccountHint() {
        // Sets the account hint only outside the QQ family layout. It runs again after the region
        // flow returns.
        if ((!viewModel.isQqFamily())) {
            mAccountAtv.setHint(R.string.account);
        }
    }

    /**
     * Queues a password login with the default 20 ms delay.
     */
    public final void scheduleLogin(String userName, String password) {
        scheduleLoginMessage(userName, password, 20);
    }

    /**
     * Every queued attempt clears the cancel flag. The message is obtained from mHandler but sent
     * with mSubThreadHandler. Android's Handler makes the sending handler the message's target, so
     * what 0 reaches the sub-thread callback and not LoginHandler.
     */
    public final void scheduleLoginMessage(String userName, String password, long delayMillis) {
        mIsCanceledlogin = false;
        Message msg = mHandler.obtainMessage(0);
        msg.obj = new LoginCredential(userName, password);
        mSubThreadHandler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Posts the retry on the main handler after the given delay, with all six arguments unchanged.
     */
    public final void scheduleThirdPartyRetry(final int loginWay, final String openId, final String token, final String imgHead,
                                         final String nickname, final String phone, long delayMillis) {
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loginThirdParty(loginWay, openId, token, imgHead, nickname, phone);
            }
        }, delayMillis);
    }

    /**
     * Shown through message 5 whenever no country political code is stored. Confirming starts the
     * region selection flow.
     */
    public final void showRelocateDialog() {
        mInfoDialog = new PwInfoDialog(this);
        mInfoDialog.setDialogTitle(R.string.dialog_title);
        mInfoDialog.setMessageRes(R.string.add_relocate_tip);
        mInfoDialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
            @Override
            public void onClick() {
                startRelocateFlow();
            }
        });
        mInfoDialog.show();
    }

    /**
     * Starts the relocate request for a result and refreshes the account hint, whatever the result
     * is.
     */
    public final void startRelocateFlow() {
        RelocateRequest request = new RelocateRequest(true);
        BizActivityUtil.startForResult(mActivity, request, new BaseActivity.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                refreshAccountHint();
            }
        });
    }

    public PwInfoDialog mInfoDialog;

    /**
     * Holds an account name or signed id together with a password or token. It is carried in
     * Message.obj from scheduling to the sub-thread callback and on to LoginHandler.
     */
    public static class LoginCredential {
        public String username;
        public String password;

        public LoginCredential(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }
}
