/*
 * Exercises the account tab against the running test server. Each test launches the tab and spins
 * the main looper until the server's account reply has filled in the membership text. It then
 * checks the quota bar, the first-visit bind dialog, and the screen and extras each row starts.
 * AccountTestBase supplies a real account paired with a decoy and stores it as logged in; tests
 * change fields of account before launch to vary the reply. The help test goes further: it builds
 * the started page itself and calls that page's JavaScript bridge.
 */
package com.bridatec.album.account;

import static com.bridatec.album.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridatec.album.R;
import com.bridatec.album.TestHost;
import com.bridatec.album.hactivity.AccounthActivity;
import com.bridatec.album.hactivity.AccounthAndSafeActivity;
import com.bridatec.album.hactivity.ChangehAppnameActivity;
import com.bridatec.album.hactivity.HelphAndFeedbackActivity;
import com.bridatec.album.hactivity.MsgBoardhActivity;
import com.bridatec.album.hactivity.PhoneNumhActivity;
import com.bridatec.album.hactivity.SettinghActivity;
import com.bridatec.album.hactivity.VIPCenterhFragmentActivty;
import com.bridatec.album.hdata.UserInfo;
import com.bridatec.album.notes.WebCaptureTest;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;

public class AccountTabTest extends AccountTestBase {

    /**
     * Gives the class name of the next queued started intent; it pops the intent, so each call
     * consumes one start.
     */
    private static String next(AccounthActivity act) {
        return shadowOf(act).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheServersAccountAndOpensEachRow() throws Exception {
        // The free space is set before launch so that both the progress bar and the local UserInfo
        // copy can be checked against it.
        account.available = 256 * 1024;
        AccounthActivity act = TestHost.launch(AccounthActivity.class);
        TextView des = act.findViewById(R.id.activity_account_vip_des);
        // The membership text is empty until the server's reply is handled on the main looper, so
        // the test waits for the ordinary-user label before asserting anything.
        waitFor(() -> "普通用户".contentEquals(des.getText()));
        // The expected 75 is derived from the free space set at the top of the test, so changing
        // that value changes the expected progress.
        assertEquals(75, ((ProgressBar) act.findViewById(R.id.activity_account_progressbar)).getProgress());
        assertEquals(View.VISIBLE, act.findViewById(R.id.activity_account_phone_bind_icon).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.activity_account_safe).getVisibility());
        // the signed free space reaches the local account
        assertEquals(256 * 1024, LitePal.findFirst(UserInfo.class).getAvailable());

        // first visit of a real account: the dialog leads to the icon change and the phone binding
        assertTrue(dialog().isShowing());
        // Clicking the dialog's content area, not a button, leads to the icon-change screen and
        // clears the flag, so the dialog is not offered again.
        dialog().findViewById(R.id.dia_content).performClick();
        assertEquals(ChangehAppnameActivity.class.getName(), next(act));
        assertFalse(prefs.getBoolean("show_bind_phone_dialog", true));

        // The safety row is visible for a real account, and because the base setup pairs that
        // account with a decoy, it passes intent_has_fake_account true.
        click(act, R.id.activity_account_safe);
        Intent safe = shadowOf(act).getNextStartedActivity();
        assertEquals(AccounthAndSafeActivity.class.getName(), safe.getComponent().getClassName());
        assertTrue(safe.getBooleanExtra("intent_has_fake_account", false));
        click(act, R.id.activity_account_vip_tap_area);
        Intent vip = shadowOf(act).getNextStartedActivity();
        assertEquals(VIPCenterhFragmentActivty.class.getName(), vip.getComponent().getClassName());
        // An ordinary user gets buy type 1; the VIP test below expects 2 for a member whose end
        // date has not passed.
        assertEquals(1, vip.getIntExtra("intent_buy_type", 0));
        click(act, R.id.activity_account_settings);
        assertEquals(SettinghActivity.class.getName(), next(act));
    }

    @Test
    public void theHelpRowOpensTheServersHelpPageWhoseBridgeReachesTheMessageBoard() throws Exception {
        AccounthActivity act = TestHost.launch(AccounthActivity.class);
        TextView des = act.findViewById(R.id.activity_account_vip_des);
        // Any non-empty membership text marks the account reply as handled.
        waitFor(() -> des.getText().length() > 0);
        click(act, R.id.activity_account_protocol);
        Intent help = shadowOf(act).getNextStartedActivity();
        assertEquals(HelphAndFeedbackActivity.class.getName(), help.getComponent().getClassName());
        // The help screen is only recorded as started, so it is built by hand from the popped
        // intent to inspect its WebView.
        HelphAndFeedbackActivity page = Robolectric.buildActivity(HelphAndFeedbackActivity.class, help).setup().get();
        WebView web = page.findViewById(R.id.act_webview_main);
        assertEquals(server.url() + "/help.html", shadowOf(web).getLastLoadedUrl());
        // The served page must contain the javascript: link to the bridge's MsBoard method,
        // because the next step imitates that link by calling the method directly.
        assertTrue(fetch(server.url() + "/help.html").contains("javascript:TDYYWebView.MsBoard()"));

        // Calls MsBoard on the object registered under TDYYWebView, which must start the message
        // board from the help page.
        WebCaptureTest.call(shadowOf(web).getJavascriptInterface("TDYYWebView"), "MsBoard");
        assertEquals(MsgBoardhActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVipIsOfferedRenewalAndTheBindDialogLeadsToPhoneBinding() throws Exception {
        // A VIP whose end date is one day (86 400 000 ms) ahead counts as a current member.
        account.userVip = 1;
        account.vipEnd = System.currentTimeMillis() + 86400000L;
        AccounthActivity act = TestHost.launch(AccounthActivity.class);
        TextView des = act.findViewById(R.id.activity_account_vip_des);
        waitFor(() -> "VIP会员".contentEquals(des.getText()));
        // Here the dialog's OK button is pressed, which leads to phone binding rather than to the
        // icon change reached through the content area.
        dialog().findViewById(R.id.dia_ok).performClick();
        assertEquals(PhoneNumhActivity.class.getName(), next(act));
        click(act, R.id.activity_account_vip_tap_area);
        assertEquals(2, shadowOf(act).getNextStartedActivity().getIntExtra("intent_buy_type", 0));
    }

    @Test
    public void aDecoyAccountHidesTheSafetyAndNotepadRows() throws Exception {
        // With real false the logged-in account is the decoy, and the tab hides the safety and
        // notepad rows.
        account.real = false;
        AccounthActivity act = TestHost.launch(AccounthActivity.class);
        TextView des = act.findViewById(R.id.activity_account_vip_des);
        waitFor(() -> des.getText().length() > 0);
        assertEquals(View.GONE, act.findViewById(R.id.activity_account_safe).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.activity_account_notepad).getVisibility());
    }
}
