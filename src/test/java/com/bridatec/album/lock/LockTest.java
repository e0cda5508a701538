package com.bridatec.album.lock;

import static com.bridatec.album.TestHost.idle;
import static com.bridatec.album.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bridatec.album.R;
import com.bridatec.album.TestHost;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.hactivity.CipherhDiskActivity;
import com.bridatec.album.hactivity.MainTabhActivity;
import com.bridatec.album.hactivity.WebViewhActivity;
import com.bridatec.album.hdata.UserInfo;
import com.bridatec.album.hutil.Md5Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.LitePalDB;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import appserver.Accounts;

@RunWith(RobolectricTestRunner.class)
public class LockTest {

    AppServer server;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        TestHost.installDebugSignature();
        prefs = TestHost.app().getSharedPreferences("pre_calc", Context.MODE_PRIVATE);
        AppConfig.privacyChecked = true; // in the foreground already: no re-lock unless a test wants it
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static String hash(String digits) {
        return Md5Utils.md5(Md5Utils.md5(digits));
    }

    /** Types the digits on the screen's keys, then OK (or "="). */
    static void enter(Activity a, String digits) {
        for (char c : digits.toCharArray()) {
            key(a, "calc_" + c);
        }
        key(a, "calc_ok");
    }

    static void key(Activity a, String idName) {
        a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName())).performClick();
        idle();
    }

    static Intent started() {
        return shadowOf(TestHost.app()).getNextStartedActivity();
    }

    static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** An account pair on the server and the prefs the lock keeps after setting it up. */
    Accounts.Account seedPair(String real, String decoy) {
        Accounts.Account a = server.accounts.create(true);
        a.word1 = hash(real);
        a.word2 = hash(decoy);
        Accounts.Account d = server.accounts.create(false);
        a.partnerId = d.userId;
        d.partnerId = a.userId;
        prefs.edit().putString(AppConfig.localPwd, a.word1).putString(AppConfig.localFakePwd, a.word2)
                .putString(AppConfig.userIdTrue, "" + a.userId).putString(AppConfig.userIdFake, "" + d.userId)
                .putString(AppConfig.userId, "" + a.userId).putBoolean("key_is_agreement", true).commit();
        return a;
    }

    @Test
    public void setFirstPasswordOpensTheVault() throws Exception {
        Activity lock = TestHost.launch(CipherhDiskActivity.class, new Intent().putExtra("intent_type", 0));
        enter(lock, "2580");
        enter(lock, "2580");
        waitFor(lock::isFinishing);
        assertEquals(MainTabhActivity.class.getName(), started().getComponent().getClassName());
        Accounts.Account a = server.accounts.all().iterator().next();
        assertEquals(hash("2580"), a.word1);
        assertEquals("" + a.userId, prefs.getString(AppConfig.userIdTrue, ""));
        assertEquals(hash("2580"), prefs.getString(AppConfig.localPwd, ""));
        LitePal.use(LitePalDB.fromDefault("safe_db" + a.userId));
        assertEquals("" + a.userId, LitePal.findFirst(UserInfo.class).getUserID());
    }

    @Test
    public void deviceWithAnAccountIsSentToEnterItsPassword() throws Exception {
        Accounts.Account a = server.accounts.create(true);
        a.word1 = hash("1234");
        a.imei = Md5Utils.md5(com.bridatec.album.openudid.OpenUdidHelper.getOpenUdid());
        Activity lock = TestHost.launch(CipherhDiskActivity.class, new Intent().putExtra("intent_type", 0));
        enter(lock, "2222");
        enter(lock, "2222");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        enter(lock, "1234");
        waitFor(lock::isFinishing);
        assertEquals("" + a.userId, prefs.getString(AppConfig.userIdTrue, ""));
    }

    @Test
    public void confirmMismatchAsksAgain() {
        Activity lock = TestHost.launch(CipherhDiskActivity.class, new Intent().putExtra("intent_type", 0));
        enter(lock, "1111");
        enter(lock, "2222");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(server.accounts.all().iterator().hasNext());
    }

    @Test
    public void realAndDecoyPasswordsOpenTheirOwnAccounts() throws Exception {
        Accounts.Account a = seedPair("1234", "5678");
        Activity lock = TestHost.launch(CipherhDiskActivity.class);
        enter(lock, "5678");
        assertTrue(lock.isFinishing());
        assertEquals("" + a.partnerId, prefs.getString(AppConfig.userId, ""));
        assertEquals(MainTabhActivity.class.getName(), started().getComponent().getClassName());
        lock = TestHost.launch(CipherhDiskActivity.class);
        enter(lock, "1234");
        assertTrue(lock.isFinishing());
        assertEquals("" + a.userId, prefs.getString(AppConfig.userId, ""));
    }

    @Test
    public void unknownLocalAccountIsAskedOfTheServer() throws Exception {
        Accounts.Account a = seedPair("1234", "5678");
        prefs.edit().putString(AppConfig.userIdFake, "").commit();
        Activity lock = TestHost.launch(CipherhDiskActivity.class);
        enter(lock, "5678");
        waitFor(lock::isFinishing);
        assertEquals("" + a.partnerId, prefs.getString(AppConfig.userIdFake, ""));
    }

    @Test
    public void fiveWrongEntriesStartTheDelay() {
        seedPair("1234", "5678");
        Activity lock = TestHost.launch(CipherhDiskActivity.class);
        for (int i = 0; i < 4; i++) {
            enter(lock, "9999");
            assertEquals(lock.getString(R.string.pwd_error), toast());
        }
        enter(lock, "9999");
        assertEquals(lock.getString(R.string.delay_notify, "1:00"), toast());
        assertEquals(1, prefs.getInt(AppConfig.wrongDelayTypeKey, 0));
        assertFalse(lock.isFinishing());
    }

    @Test
    public void whileDelayedEvenTheRightPasswordIsRefused() {
        seedPair("1234", "5678");
        prefs.edit().putLong(AppConfig.wrongTimeKey, System.currentTimeMillis() - 5000).putInt(AppConfig.wrongDelayTypeKey, 2).commit();
        Activity lock = TestHost.launch(CipherhDiskActivity.class);
        enter(lock, "1234");
        assertTrue(toast().contains("9:5"));
        assertFalse(lock.isFinishing());
    }

    @Test
    public void daysResetCodeClearsPasswordsAndAsksTheServer() throws Exception {
        Accounts.Account a = seedPair("1234", "5678");
        Activity lock = TestHost.launch(CipherhDiskActivity.class);
        String code = (String) field(lock, "calcCode");
        enter(lock, code);
        assertEquals("", prefs.getString(AppConfig.localPwd, "x"));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.keypad).getVisibility());
        assertEquals(lock.getString(R.string.setpwd_new), ((TextView) lock.findViewById(R.id.pwd_view)).getText().toString());
        enter(lock, "9999"); // set mode: the server's refusal counts too
        waitFor(() -> prefs.getInt(AppConfig.wrongCountKey, 0) == 1);
        assertEquals("密码错误", toast());
        enter(lock, "1234");
        waitFor(lock::isFinishing);
        assertEquals(a.word1, prefs.getString(AppConfig.localPwd, ""));
    }

    @Test
    public void backAfterTheResetCodeLeavesTheAppWhichStillRelocks() throws Exception {
        seedPair("1234", "5678");
        ActivityController<WebViewhActivity> web = Robolectric.buildActivity(WebViewhActivity.class).setup();
        ActivityController<CipherhDiskActivity> lock = Robolectric.buildActivity(CipherhDiskActivity.class).setup();
        web.pause().stop();
        enter(lock.get(), (String) field(lock.get(), "calcCode"));
        lock.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(web.get().isFinishing());
        assertTrue(lock.get().isFinishing());
        lock.pause().stop().destroy();
        web.destroy();

        ActivityController<WebViewhActivity> again = Robolectric.buildActivity(WebViewhActivity.class).setup();
        assertEquals(CipherhDiskActivity.class.getName(), started().getComponent().getClassName());
        again.pause().stop();
        again.start();
        assertEquals(CipherhDiskActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void changePasswordAndDecoy() throws Exception {
        Accounts.Account a = seedPair("1234", "5678");
        a.word2 = hash("9999"); // the decoy changed elsewhere: the server refuses 9999 once, then a retry goes through
        Activity lock = TestHost.launch(CipherhDiskActivity.class, new Intent().putExtra("intent_type", 3));
        enter(lock, "1234");
        enter(lock, "9999");
        enter(lock, "9999");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        a.word2 = hash("5678");
        enter(lock, "4321");
        enter(lock, "4321");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(lock.isFinishing());
        assertEquals(hash("4321"), a.word1);
        assertEquals(hash("4321"), prefs.getString(AppConfig.localPwd, ""));

        lock = TestHost.launch(CipherhDiskActivity.class, new Intent().putExtra("intent_type", 4));
        enter(lock, "4321"); // the real one: refused here
        assertEquals(lock.getString(R.string.setpwd_repeat_tip), toast());
        enter(lock, "8765");
        waitFor(() -> hash("8765").equals(prefs.getString(AppConfig.localFakePwd, "")));
        assertEquals(hash("8765"), a.word2);
    }

    @Test
    public void setDecoyPasswordMakesTheDecoyAccount() throws Exception {
        Accounts.Account a = server.accounts.create(true);
        a.word1 = hash("1234");
        prefs.edit().putString(AppConfig.localPwd, a.word1).putString(AppConfig.userIdTrue, "" + a.userId)
                .putString(AppConfig.userId, "" + a.userId).commit();
        Activity lock = TestHost.launch(CipherhDiskActivity.class, new Intent().putExtra("intent_type", 2));
        enter(lock, "6666");
        waitFor(lock::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertEquals("" + a.partnerId, prefs.getString(AppConfig.userIdFake, ""));
        assertEquals(hash("6666"), prefs.getString(AppConfig.localFakePwd, ""));
        assertTrue(LitePal.getDatabase().getPath().endsWith("safe_db" + a.userId + ".db")); // still the real account's
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = CipherhDiskActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
