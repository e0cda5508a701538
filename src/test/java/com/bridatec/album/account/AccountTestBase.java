package com.bridatec.album.account;

import static com.bridatec.album.TestHost.idle;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.bridatec.album.TestHost;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.hdata.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.LitePalDB;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import appserver.AppServer;
import appserver.Accounts;

/** A logged-in real account (with a decoy) on the server stand-in, the app unlocked. */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountTestBase {
    AppServer server;
    Accounts.Account account;
    SharedPreferences prefs;

    @Before
    public void logIn() throws Exception {
        server = AppServer.start();
        account = server.accounts.create(true);
        Accounts.Account decoy = server.accounts.create(false);
        account.partnerId = decoy.userId;
        decoy.partnerId = account.userId;
        String id = "" + account.userId;
        prefs = TestHost.app().getSharedPreferences("pre_calc", Context.MODE_PRIVATE);
        prefs.edit().putString(AppConfig.userId, id).putString(AppConfig.userIdTrue, id)
                .putString(AppConfig.localPwd, "pwd").commit();
        // Unlocked already: screens start without the lock screen.
        AppConfig.privacyChecked = true;
        LitePal.use(LitePalDB.fromDefault("safe_db" + id));
        UserInfo info = new UserInfo();
        info.setID(1);
        info.setUserID(id);
        info.setIsReal(1);
        info.save();
    }

    @After
    public void stopServer() {
        AppConfig.privacyChecked = false;
        server.stop();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The body of a page the server stand-in serves. */
    static String fetch(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void answer(int button) {
        dialog().getButton(button).performClick();
        idle();
    }
}
