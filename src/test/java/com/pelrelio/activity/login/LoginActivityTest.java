/*
 * Tests the login screen as reached through the launcher intent, with the SDK singleton logged out
 * and its cloud data reset before and after each test. Helpers set the privacy flag and country in
 * preferences, launch the screen and wait for SDK init, fill in and press login. They then wait
 * through AppHost.settle for a started activity, a toast or a dialog. Screens started from the
 * login screen are not run; their intents are read from the shadow. Some are built by hand, with
 * their results fed back through receiveResult. Several tests change static state, such as the run
 * mode, the crash-reporter flags or a system property.
 */
package com.pelrelio.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.CloudPeek;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.pelrelio.AppHost;
import com.pelrelio.R;
import com.pelrelio.activity.interaction.RelocateActivity;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.more.ActivityManual;
import com.pelrelio.activity.more.ActivityProblemFeedback;
import com.pelrelio.activity.test.CheckIpTestActivity;
import com.pelrelio.base.AppPrefKeys;
import com.pelrelio.biz.CrashReporter;
import com.pelrelio.db.model.DbXmAccount;
import com.pelrelio.service.XmInitMsgService;
import com.pelrelio.service.test.XmLoginTestService;
import com.pelrelio.test.RemoteTestController;
import com.pelrelio.widget.dialog.LoadingDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import dao.AccountDaoProvider;
import logindata.LoginDataStore;
import logindata.PrivacyPolicyHelper;
import xcrash.k_2;

/** What the login screen does, from the app's start as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Credentials that the cloud data accepts for the first test account; the password-login test
     * opens main with them.
     */
    private static final String ALICE = "alice@example.com", ALICE_PSW = "alice123";

    @Before
    @After
    public void logout() {
        XmSystem.getInstance().xmLogout();
        CloudPeek.reset();
    }

    /**
     * agreed sets the saved privacy consent. A null country leaves curkeyCountryPolitical
     * untouched, so the privacy test has no country saved and is asked to choose one.
     */
    private static void prepare(boolean agreed, String country) {
        PrivacyPolicyHelper.setAgreed(AppHost.app(), agreed);
        if (country != null) {
            AppHost.app().getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE).edit()
                    .putString("curkeyCountryPolitical", country).commit();
        }
    }

    private static LoginActivity start() throws Exception {
        LoginActivity a = (LoginActivity) AppHost.launch().get();
        // The launch starts the SDK init in the background. settle runs the started services and
        // the looper until the SDK reports itself inited, failing after 5 s.
        assertTrue(AppHost.settle(5000, () -> XmSystem.getInstance().isInited()));
        return a;
    }

    private static void login(LoginActivity a, String user, String psw) {
        a.mAccountAtv.setText(user);
        a.mPasswordPet.setText(psw);
        a.findViewById(R.id.btn_login_login).performClick();
    }

    private static String started(Activity a) throws Exception {
        // peek leaves the intent queued so the wait can poll it, and get then takes it off. So a
        // second call waits for a newer start.
        assertTrue(AppHost.settle(10000, () -> shadowOf(a).peekNextStartedActivity() != null));
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static boolean toastSettles(int resId) throws Exception {
        String text = AppHost.app().getString(resId);
        // Looks the message up from resources and compares it with the latest toast only.
        return AppHost.settle(10000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns the last dialog in the shown list that is still showing, or null. The list keeps
     * dismissed dialogs, so each one is checked.
     */
    private static Dialog showing() {
        Dialog shown = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            shown = d.isShowing() ? d : shown;
        }
        return shown;
    }

    private static Dialog shownDialog() {
        Dialog d = showing();
        assertTrue(d != null);
        return d;
    }

    private static Intent startedForResult(Activity a) {
        // Takes this start off the plain-start queue as well, so a later started() waits for a
        // newer start. The returned intent comes from the for-result queue.
        shadowOf(a).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    private static void sdkLogin(String user, String psw) throws Exception {
        // Logs in through the SDK directly with empty callbacks. The settle below is the only wait
        // and ends once the SDK holds a current account.
        XmSystem.getInstance().xmAmazonLogin(user, psw, "0", 0, new OnXmListener<XmAccount>() {
            public void onSuc(XmAccount account) {
            }

            public void onErr(XmErrInfo info) {
            }
        });
        assertTrue(AppHost.settle(5000, () -> XmSystem.getInstance().xmGetCurAccount() != null));
    }

    @Test
    public void privacyDialogUntilAgreedThenCountryChoice() throws Exception {
        prepare(false, null);
        // Both flags are cleared so the check after the confirm shows the confirm itself sets
        // them.
        CrashReporter.initialized = false;
        k_2.sParams = null;
        LoginActivity a = start();
        Dialog privacy = shownDialog();
        // tv_content2 being shown tells the privacy dialog apart from other dialogs.
        assertTrue(privacy.findViewById(R.id.tv_content2).isShown());
        privacy.findViewById(R.id.btn_dialog_confirm).performClick();
        assertTrue(PrivacyPolicyHelper.isAgreed(a));
        assertTrue(k_2.sParams != null && CrashReporter.initialized);

        // With no country saved, pressing login asks for a location first.
        a.findViewById(R.id.btn_login_login).performClick();
        AppHost.settle(1000, () -> showing() != null);
        PwInfoDialog relocate = (PwInfoDialog) shownDialog();
        assertEquals(a.getString(R.string.add_relocate_tip), relocate.mMessageTv.getText().toString());
        relocate.findViewById(R.id.btn_dialog_confirm).performClick();
        Intent choice = startedForResult(a);
        // The choice screen is built by hand from the intent the login screen started for a
        // result.
        RelocateActivity r = Robolectric.buildActivity(RelocateActivity.class, choice).setup().get();
        r.choose("US");
        assertTrue(AppHost.settle(5000, r::isFinishing));
        assertEquals("US", a.preferences.getString("curkeyCountryPolitical", ""));
        // After the US choice, the SDK must be left on server code "ca".
        assertEquals("ca", XmSystem.getInstance().xmGetServerCode());

        // every later start of the app captures crashes from its own start
        CrashReporter.initialized = false;
        // Calling the application's onCreate again, as a new app start does, must set the reporter
        // up again, because consent is now saved.
        AppHost.app().onCreate();
        assertTrue(CrashReporter.initialized);
    }

    @Test
    public void refusingPrivacyLeaves() throws Exception {
        prepare(false, "CN");
        LoginActivity a = start();
        shownDialog().findViewById(R.id.btn_dialog_cancel).performClick();
        // Cancel must finish the screen and leave consent unset.
        assertTrue(a.isFinishing());
        assertFalse(PrivacyPolicyHelper.isAgreed(a));
    }

    // in UI-test mode the screen binds the test service and logs in with what the remote sends
    @Test
    public void testModeLogsInWithWhatTheRemoteSends() throws Exception {
        // A static mode switch that the screen reads; the finally block sets it back to 0 for
        // other tests.
        AppPrefKeys.RUN_MODE = 2;
        try {
            prepare(true, "CN");
            // the UI-test harness starts the test service; the remote controller answers its bind
            Intent serviceIntent = new Intent(AppHost.app(), XmLoginTestService.class);
            // The test creates and starts the service itself, so the service's binder exists
            // before the screen binds.
            XmLoginTestService service = Robolectric.buildService(XmLoginTestService.class, serviceIntent).create().startCommand(0, 1).get();
            RemoteTestController.Controller remote = new RemoteTestController.Controller();
            // Both binds are answered in advance: the remote controller's by component name, and
            // the test service's by its intent, returning the running service's binder.
            shadowOf(AppHost.app()).setComponentNameAndServiceForBindService(new ComponentName(AppHost.app(), RemoteTestController.class), remote);
            shadowOf(AppHost.app()).setComponentNameAndServiceForBindServiceForIntent(serviceIntent, serviceIntent.getComponent(), service.onBind(serviceIntent));
            LoginActivity a = (LoginActivity) AppHost.launch().get();
            // the screen's bind is no start: the harness started the service already
            Intent i;
            // The launch also queues service starts. Each one that is not the test service's
            // intent is run as the init service, and the test service's own is skipped because it
            // is already running.
            while ((i = shadowOf(AppHost.app()).getNextStartedService()) != null) {
                if (!serviceIntent.filterEquals(i)) Robolectric.buildService(XmInitMsgService.class, i).create().startCommand(0, 1);
            }
            // Waits for the init and for the screen to register its callback with the remote,
            // since sendLogin needs that callback.
            assertTrue(AppHost.settle(5000, () -> XmSystem.getInstance().isInited() && remote.getCallback() != null));
            remote.sendLogin(ALICE, ALICE_PSW);
            assertEquals(V2MainActivity.class.getName(), started(a));
        } finally {
            AppPrefKeys.RUN_MODE = 0;
        }
    }

    @Test
    public void passwordLoginOpensMainAndSavesAccount() throws Exception {
        prepare(true, "CN");
        LoginActivity a = start();
        // the QQ-family layout's login button has the normal (enabled) look
        assertEquals(R.drawable.sel_v2_button, shadowOf(a.findViewById(R.id.btn_login_login).getBackground()).getCreatedFromResId());
        login(a, ALICE, ALICE_PSW);
        assertEquals(V2MainActivity.class.getName(), started(a));
        // Opening main also finishes the login screen.
        assertTrue(a.isFinishing());
        // The account table must hold the account and password, and auto-login must be on for the
        // next start.
        List<DbXmAccount> saved = AccountDaoProvider.get(a).queryForAllAccount();
        assertEquals(ALICE, saved.get(0).getUserName());
        assertEquals(ALICE_PSW, saved.get(0).getPassword());
        assertTrue(LoginDataStore.isAutoLogin(a));
    }

    @Test
    public void loginErrorsShowTheirMessages() throws Exception {
        prepare(true, "CN");
        LoginActivity a = start();
        login(a, ALICE, "wrong-password");
        assertTrue(toastSettles(R.string.incorrect_password));
        login(a, "nobody@example.com", "whatever1");
        assertTrue(toastSettles(R.string.the_account_is_not_exist));
        // Called directly with error code 1201, it must return true and show the
        // logged-on-another-device toast.
        assertTrue(a.handleCommonErr(0, 1201));
        assertEquals(a.getString(R.string.this_account_has_been_logged_on_another_device), ShadowToast.getTextOfLatestToast());
        // no network: another user holds the SDK, and the login cannot go on
        sdkLogin("bob@example.com", "bob12345");
        // A null active network makes the connectivity manager report no connection.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login(a, ALICE, ALICE_PSW);
        assertTrue(toastSettles(R.string.your_phone_have_no_net));
        // No dialog and no started screen show that the login stopped at the no-network message.
        assertNull(showing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyCall() throws Exception {
        prepare(true, "CN");
        LoginActivity a = start();
        // First an empty password, then an empty account. Each 500 ms settle gives any SDK call
        // time to show a dialog or log in.
        login(a, ALICE, "");
        AppHost.settle(500, () -> false);
        assertNull(showing());
        assertNull(XmSystem.getInstance().xmGetCurAccount());
        login(a, "", ALICE_PSW);
        AppHost.settle(500, () -> false);
        assertNull(showing());
        assertNull(XmSystem.getInstance().xmGetCurAccount());
    }

    @Test
    public void cancelEndsLoginInProgress() throws Exception {
        prepare(true, "CN");
        LoginActivity a = start();
        sdkLogin("bob@example.com", "bob12345"); // the login keeps retrying while bob holds the SDK
        login(a, ALICE, ALICE_PSW);
        AppHost.settle(300, () -> false);
        // After 300 ms the loading dialog is the shown dialog. Cancelling it must end the login
        // with the exception toast, close the dialog and open no screen.
        LoadingDialog loading = (LoadingDialog) shownDialog();
        loading.cancel();
        assertTrue(toastSettles(R.string.login_exception_err));
        assertTrue(AppHost.settle(5000, () -> !loading.isShowing()));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void nextStartLogsInWithSavedAccount() throws Exception {
        prepare(true, "CN");
        LoginActivity first = start();
        login(first, ALICE, ALICE_PSW);
        // started() also takes the main screen's start off the queue, leaving it empty for the
        // next launch.
        started(first);
        XmSystem.getInstance().xmLogout(); // the app ends
        // The saved account and auto-login flag make the new launch log in without input and open
        // main.
        assertEquals(V2MainActivity.class.getName(), started(AppHost.launch().get()));
        assertEquals(ALICE, XmSystem.getInstance().xmGetCurAccount().getmUsername());
    }

    @Test
    public void reloginAfterKickOut() throws Exception {
        prepare(true, "CN");
        LoginActivity first = start();
        login(first, ALICE, ALICE_PSW);
        started(first);
        XmSystem.getInstance().xmLogout();
        // Auto-login is off but NeedReLogin is on. The launch must still reach main, and the flag
        // must be cleared.
        LoginDataStore.setAutoLogin(first, false);
        first.saveBooleanInSharedPreferences("NeedReLogin", true);
        Activity again = AppHost.launch().get();
        assertEquals(V2MainActivity.class.getName(), started(again));
        // The default is true, so a false result shows the flag was written as false, not merely
        // missing.
        assertFalse(first.getBooleanFromSP("NeedReLogin", true));
    }

    @Test
    public void loggedInUserGoesStraightToMain() throws Exception {
        prepare(true, "CN");
        start();
        sdkLogin(ALICE, ALICE_PSW);
        // While the SDK already holds an account, the launch must start main at once and finish
        // the login screen, with no settle needed.
        Activity a = AppHost.launch().get();
        assertEquals(V2MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void localLoginAfterConfirm() throws Exception {
        prepare(true, "CN");
        LoginActivity a = start();
        // While another account holds the SDK, the local-login confirm must show the
        // logged-on-another-device toast and close its dialog. After logout, the same steps open
        // main with a local account.
        sdkLogin("bob@example.com", "bob12345");
        a.findViewById(R.id.btn_local_login).performClick();
        shownDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        assertTrue(toastSettles(R.string.this_account_has_been_logged_on_another_device));
        assertNull(showing());
        XmSystem.getInstance().xmLogout();
        a.findViewById(R.id.btn_local_login).performClick();
        shownDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        assertEquals(V2MainActivity.class.getName(), started(a));
        assertTrue(XmSystem.getInstance().xmGetCurAccount().isLocal());
    }

    @Test
    public void qqLoginVerifiesThenLogsIn() throws Exception {
        prepare(true, "CN");
        LoginActivity a = start();
        a.findViewById(R.id.vThirdQQ).performClick();
        assertEquals(V2MainActivity.class.getName(), started(a));
        // Checks the login way and account that this path saves in the login data; the other
        // third-party test expects way 12.
        assertEquals(11, LoginDataStore.getLoginData(a).loginWay);
        assertEquals("QQ-OPENID-ALICE", LoginDataStore.getLoginData(a).account);
    }

    /** WeChat answers through the app's callback screen, which the phone starts. */
    private static Dialog weChatLogin(LoginActivity a) {
        // The click shows a loading dialog and starts an outside intent. Building WXEntryActivity
        // from that intent delivers the answer the way the phone would.
        a.findViewById(R.id.vThirdWx).performClick();
        Dialog loading = shownDialog();
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        return loading;
    }

    @Test
    public void weChatLoginLogsInAsTheWeChatAccountOrEndsOnARefusal() throws Exception {
        prepare(true, "CN");
        LoginActivity a = start();
        weChatLogin(a);
        assertEquals(V2MainActivity.class.getName(), started(a));
        assertEquals(12, LoginDataStore.getLoginData(a).loginWay);
        assertEquals("Hall", XmSystem.getInstance().xmFindDevice(1301).getmName()); // the WeChat identity's account's camera

        // no WeChat identity on the phone: WeChat refuses, the spinner goes and the login screen stays
        XmSystem.getInstance().xmLogout();
        // A seed file with an empty accounts list, passed through the xm.cloud.file property,
        // makes the next start find no identity; the finally block clears the property.
        File seed = File.createTempFile("seed", ".json");
        seed.deleteOnExit();
        Files.write(seed.toPath(), "{\"accounts\": []}".getBytes());
        System.setProperty("xm.cloud.file", seed.getPath());
        try {
            LoginActivity b = start();
            // The spinner must close within 2 s, and no screen may open.
            Dialog loading = weChatLogin(b);
            assertTrue(AppHost.settle(2000, () -> !loading.isShowing()));
            assertNull(shadowOf(b).getNextStartedActivity());
        } finally {
            System.clearProperty("xm.cloud.file");
        }
    }

    @Test
    public void savedAccountsDropDownFillAndDelete() throws Exception {
        prepare(true, "CN");
        // Two accounts saved before the start give the drop-down two rows.
        AccountDaoProvider.get(AppHost.app()).insertAccount(new DbXmAccount(ALICE, ALICE_PSW, 1, 5001));
        AccountDaoProvider.get(AppHost.app()).insertAccount(new DbXmAccount("bob@example.com", "bob12345", 1, 5002));
        LoginActivity a = start();
        // The adapter is filled after the start, so the test waits for it before opening the
        // spinner.
        assertTrue(AppHost.settle(3000, () -> a.accountAdapter != null));
        a.findViewById(R.id.account_spinner).performClick();
        assertTrue(a.mAccountAtv.isPopupShowing());
        assertEquals(2, a.accountAdapter.getCount());
        View row = a.accountAdapter.getView(1, null, null);
        // Choosing row 1 must fill both fields from that saved record.
        a.mAccountAtv.getOnItemClickListener().onItemClick(null, row, 1, 1);
        assertEquals("bob@example.com", a.mAccountAtv.getText().toString());
        assertEquals("bob12345", a.mPasswordPet.getText().toString());
        // The row's delete icon must remove the account from the table and the adapter, and clear
        // the account field it had filled.
        row.findViewById(R.id.iv_delete_account).performClick();
        assertEquals(1, AccountDaoProvider.get(a).queryForAllAccount().size());
        assertEquals(ALICE, a.accountAdapter.getItem(0));
        assertEquals("", a.mAccountAtv.getText().toString());
    }

    @Test
    public void showHidePasswordAndClear() throws Exception {
        prepare(true, "CN");
        LoginActivity a = start();
        a.mAccountAtv.setText(ALICE);
        a.mPasswordPet.setText(ALICE_PSW);
        a.findViewById(R.id.cb_see_psw).performClick();
        // Each press of cb_see_psw toggles between the visible-password and password variations.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, a.mPasswordPet.getInputType());
        a.findViewById(R.id.cb_see_psw).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, a.mPasswordPet.getInputType());
        a.findViewById(R.id.btn_clear).performClick();
        assertEquals("", a.mAccountAtv.getText().toString());
        assertEquals("", a.mPasswordPet.getText().toString());
    }

    /**
     * Presses the given button, which must start RegResetPswActivity for a result with the
     * expected tag. It fills in the code that CloudPeek reports for the user and submits; the
     * screen must finish with result 101. Passing that result back to the login screen must open
     * main, logged in as the user.
     */
    private static void registerOrReset(LoginActivity a, int button, int tag, String user, String psw) throws Exception {
        a.findViewById(button).performClick();
        Intent intent = startedForResult(a);
        assertEquals(tag, intent.getIntExtra("tag", 0));
        RegResetPswActivity r = Robolectric.buildActivity(RegResetPswActivity.class, intent).setup().get();
        r.mAccountEt.setText(user);
        r.findViewById(R.id.btn_get_code).performClick();
        // Waits until CloudPeek holds a verification code for the user, then reads it instead of a
        // message.
        assertTrue(AppHost.settle(5000, () -> CloudPeek.verifyCode(user) != null));
        r.mCodeEt.setText(CloudPeek.verifyCode(user));
        r.mPasswordEt.setText(psw);
        r.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppHost.settle(5000, r::isFinishing));
        assertEquals(101, shadowOf(r).getResultCode());
        // The result is delivered by hand, because the register screen is built outside the login
        // screen's start.
        shadowOf(a).receiveResult(intent, 101, shadowOf(r).getResultIntent());
        assertEquals(V2MainActivity.class.getName(), started(a));
        assertEquals(user, XmSystem.getInstance().xmGetCurAccount().getmUsername());
    }

    @Test
    public void registerThenLogsIn() throws Exception {
        prepare(true, "CN");
        registerOrReset(start(), R.id.btn_login_register, 2, "erin@example.com", "erin1234");
    }

    @Test
    public void forgotPasswordThenLogsIn() throws Exception {
        prepare(true, "CN");
        registerOrReset(start(), R.id.btn_login_forget_psw, 1, "bob@example.com", "newbob123");
    }

    @Test
    public void feedbackManualAndIpCheckOpen() throws Exception {
        prepare(true, "CN");
        LoginActivity a = start();
        a.findViewById(R.id.btn_login_problem_feedback).performClick();
        assertEquals(ActivityProblemFeedback.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.btn_video_help).performClick();
        Intent manual = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityManual.class.getName(), manual.getComponent().getClassName());
        // The manual must open at index "Add_Device".
        assertEquals("Add_Device", manual.getStringExtra("index"));
        a.findViewById(R.id.check_ip).performClick();
        assertEquals(CheckIpTestActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        prepare(true, "CN");
        LoginActivity a = start();
        // Keys other than back are left unhandled.
        assertFalse(a.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The first back only warns with a toast; the second back finishes the screen.
        a.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals(a.getString(R.string.exit_warn), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }

    // a login keeps no password in the app's preferences under the account's name
    @Test
    public void passwordLoginKeepsNoPasswordUnderTheAccountName() throws Exception {
        prepare(true, "CN");
        LoginActivity a = start();
        login(a, ALICE, ALICE_PSW);
        started(a);
        // After a login, the preference keyed by the account name must be empty.
        assertEquals("", a.getStringFromSP(ALICE, ""));
    }
}
