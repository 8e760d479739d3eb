/*
 * Each test starts from a reset cloud and an XmSystem that is logged out and then initialised. One
 * test walks an account through verify codes, registration and both password resets. The other
 * queries the country, server and device-type tables of XmNetConfigManager. Helpers wait until
 * every task of the account manager has ended, so background work from one step cannot answer
 * during the next.
 */
package com.nordaren.core.sys;

import static com.nordaren.core.sys.XmSystemTest.call;
import static com.nordaren.core.sys.XmSystemTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nordaren.core.httpServer.XmNetConfigManager;
import com.nordaren.core.sys.XmSystemTest.Res;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.OnCheckVerifyCodeListener;
import com.nordaren.utils.async.NetAsyncTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The account manager that XmSystem hands out, and the server configuration with its built-in
 * tables (the configuration server is not reached).
 */
@RunWith(RobolectricTestRunner.class)
public class XmAccountAndConfigTest {
    XmSystem sys;
    Application app;

    @Before
    public void init() {
        app = RuntimeEnvironment.getApplication();
        // The cloud is reset before logout and init, so codes and accounts from an earlier test do
        // not carry over.
        CloudPeek.reset();
        sys = (XmSystem) XmSystem.getInstance();
        sys.xmLogout();
        call(l -> sys.xmInit(app, "sh", l));
    }

    @After
    public void logout() {
        sys.xmLogout();
    }

    /**
     * Adds the two extra verify-code answers to the same events list that Res records into.
     */
    static class CodeRes extends Res<Object> implements OnCheckVerifyCodeListener {
        public void onCodeNotExist() {
            events.add("notExist");
        }

        public void onCodeNotCorrect() {
            events.add("notCorrect");
        }
    }

    /**
     * A task that was never created (null) counts as done.
     */
    static boolean done(NetAsyncTask.NetFutureTask task) {
        return task == null || task.isDone();
    }

    /** An account manager call: its first answer, once the manager's task has ended. */
    <T> Res<T> acc(XmSystemTest.Call c) {
        Res<T> r = call(c);
        XmAccountManager am = (XmAccountManager) sys.xmGetAccountManager();
        // Waits on all five account tasks, not only the one this call uses, so none is still
        // running when the next step starts.
        waitFor(() -> done(am.mGetVerifyTask) && done(am.mCheckAccountExistTask) && done(am.mRegTask)
                && done(am.mResetTask) && done(am.mResetTaskEx));
        return r;
    }

    String check(IXmAccountManager am, String user, String code) {
        CodeRes r = new CodeRes();
        am.xmCheckVerifyCode(user, code, r);
        // Needs both an answer and the end of the check task before events are read.
        waitFor(() -> !r.events.isEmpty() && done(((XmAccountManager) am).mCheckVerifyTask));
        return r.events.toString();
    }

    /**
     * Reads the code last sent to user. Unlike CloudPeek.verifyCode, it neither lowercases the
     * name nor takes the lock.
     */
    static String code(String user) {
        return XmSysApi.verifyCodes().getString(user);
    }

    @Test
    public void verifyCodesRegisterAndResetPassword() {
        IXmAccountManager am = sys.xmGetAccountManager();
        List<String> ticks = new CopyOnWriteArrayList<>();
        am.setOnVerifyCodeTimeLimitListener((user, secs) -> ticks.add(user + " " + secs));
        String carol = "carol@example.com";
        assertEquals("[suc]", acc(l -> am.xmGetVerifycode(carol, l)).events.toString());
        // An immediate second request for carol is refused with 500006.
        assertEquals("[err 500006]", acc(l -> am.xmGetVerifycode(carol, l)).events.toString());
        // another account's failure leaves carol's countdown running
        assertEquals("[err 14000]", acc(l -> am.xmGetVerifycode("not a name", l)).events.toString());
        // Waits until the countdown listener reports 88 seconds for carol, after the other
        // account's failure.
        waitFor(() -> ticks.contains(carol + " 88"));
        // A digit added to carol's code makes it wrong. dave never asked for a code, so his code
        // does not exist.
        assertEquals("[notCorrect]", check(am, carol, code(carol) + "9"));
        assertEquals("[notExist]", check(am, "dave@example.com", "123456"));
        assertEquals("[suc]", check(am, carol, code(carol)));
        // The raw Res cast lets the shared listener take the Boolean answer. The account does not
        // exist until it is registered.
        assertEquals(Boolean.FALSE, acc(l -> am.xmCheckAccountExist(carol, (Res) l)).value);
        // Registration with a wrong code fails with 108; with the sent code it succeeds and the
        // account exists.
        assertEquals("[err 108]", acc(l -> am.xmRegisterAccount(carol, "carol123", "000000x", l)).events.toString());
        assertEquals("[suc]", acc(l -> am.xmRegisterAccount(carol, "carol123", code(carol), l)).events.toString());
        assertEquals(Boolean.TRUE, acc(l -> am.xmCheckAccountExist(carol, (Res) l)).value);
        // Reset by old password fails with 104 for a wrong old password, then works, and the new
        // password logs in.
        assertEquals("[err 104]", acc(l -> am.xmResetPswByOldPsw(carol, "carol456", "wrong", l)).events.toString());
        assertEquals("[suc]", acc(l -> am.xmResetPswByOldPsw(carol, "carol456", "carol123", l)).events.toString());
        assertEquals("[suc]", call(l -> sys.xmLogin(carol, "carol456", (Res) l)).events.toString());
        sys.xmLogout();
        assertEquals("[suc]", acc(l -> am.xmGetVerifycode("alice@example.com", l)).events.toString());
        // Reset by code: bob has requested no code in this test and gets 107, while alice uses the
        // code she just requested.
        assertEquals("[err 107]", acc(l -> am.xmResetPswByVerifycode("bob@example.com", "bob67890", "123456", l)).events.toString());
        assertEquals("[suc]", acc(l -> am.xmResetPswByVerifycode("alice@example.com", "alice456", code("alice@example.com"), l)).events.toString());
        assertEquals("[suc]", call(l -> sys.xmLogin("alice@example.com", "alice456", (Res) l)).events.toString());
    }

    @Test
    public void serverConfigFallsBackToTheBuiltInTables() {
        XmNetConfigManager config = XmNetConfigManager.getInstance();
        // An unknown country gives a string that starts with Error[ rather than a server code.
        assertEquals("fr", config.getServerCodeFromCountry("FR"));
        assertTrue(config.getServerCodeFromCountry("ZZ").startsWith("Error["));
        // Setting BR as the context country makes the server code sp. The finally block clears the
        // country so later tests see no country.
        config.updateContext(app, "BR");
        try {
            assertEquals("sp", config.getServerCode());
            assertEquals("203.0.113.2", config.getServerIp("sg"));
        } finally {
            config.updateContext(app, null);
        }
        assertEquals(6, config.getDevModels().length);
        assertEquals(3, config.getDevPanoEx().length);
        XmTypeMap[] map = config.getDevTypeMap();
        // Expected ids for the model strings are 0, 2 and 1, and -1 when no entry matches.
        assertEquals(0, XmNetConfigManager.getDevTypeIdInMap(map, "abcXM1101-w"));
        assertEquals(2, XmNetConfigManager.getDevTypeIdInMap(map, "YT351006A"));
        assertEquals(1, XmNetConfigManager.getDevTypeIdInMap(map, "0111-unknown"));
        assertEquals(-1, XmNetConfigManager.getDevTypeIdInMap(map, "unknown"));
    }
}
