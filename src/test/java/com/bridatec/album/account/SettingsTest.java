/*
 * Exercises the settings screen of the logged-in account: logout, cache clearing, the
 * delete-originals switch and the rows that open other screens. Each action is a click followed by
 * a dialog answer or a popup tap. After it the test reads preferences, files or the next started
 * intent. Started screens are only recorded, so rowsOpenTheirScreens builds the about page itself
 * to see which URL its WebView loaded.
 */
package com.bridatec.album.account;

import static com.bridatec.album.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.bridatec.album.R;
import com.bridatec.album.TestHost;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.hactivity.ChangehAppnameActivity;
import com.bridatec.album.hactivity.PicRecoverhActivity;
import com.bridatec.album.hactivity.SettinghActivity;
import com.bridatec.album.hactivity.StartForhDiskActivity;
import com.bridatec.album.hactivity.WebViewhActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SettingsTest extends AccountTestBase {

    /**
     * Pops the next started intent and asserts its target class before returning it for further
     * checks.
     */
    private static Intent next(SettinghActivity act, Class<?> cls) {
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void logoutClearsThePasswordsAndReturnsToTheLauncherEntry() {
        // Logout returns to the stored launcher entry, so setting it to the disk entry fixes the
        // expected target.
        prefs.edit().putString("launcher_classname", StartForhDiskActivity.class.getName()).commit();
        SettinghActivity act = TestHost.launch(SettinghActivity.class);
        click(act, R.id.mine_logout);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Logout blanks the user id and local password to "" rather than removing them, so the
        // null default is not what comes back.
        assertEquals("", prefs.getString(AppConfig.userId, null));
        assertEquals("", prefs.getString(AppConfig.localPwd, null));
        assertTrue(act.isFinishing());
        // CLEAR_TOP on the start intent removes the screens above the launcher entry in the task.
        assertTrue((next(act, StartForhDiskActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void clearingTheCacheEmptiesTheAppsFolders() throws Exception {
        // Storage permissions are granted before launch so the clear runs without a permission
        // request.
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File cached = new File(TestHost.app().getCacheDir(), "thumb.jpg");
        // createNewFile must return true, proving the file is new, so its absence afterwards comes
        // from the clear.
        assertTrue(cached.createNewFile());
        SettinghActivity act = TestHost.launch(SettinghActivity.class);
        click(act, R.id.mine_clear_cache);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The cache-cleared toast marks the end of the clear, so the test waits for it before
        // checking the file.
        waitFor(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());
    }

    @Test
    public void deletingOriginalsIsConfirmedOnlyWhenTurnedOn() {
        SettinghActivity act = TestHost.launch(SettinghActivity.class);
        // Turning the option on takes a confirmation: the preference stays false until the
        // dialog's positive button is pressed.
        click(act, R.id.mine_delete_pic);
        assertFalse(prefs.getBoolean("is_del_pic", false));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("is_del_pic", false));
        // Turning it off needs no confirmation: one click sets it false.
        click(act, R.id.mine_delete_pic);
        assertFalse(prefs.getBoolean("is_del_pic", true));
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        SettinghActivity act = TestHost.launch(SettinghActivity.class);
        click(act, R.id.mine_about_us);
        Intent about = next(act, WebViewhActivity.class);
        WebView web = Robolectric.buildActivity(WebViewhActivity.class, about).setup().get().findViewById(R.id.act_webview_main);
        // The about row loads the server's our.html, and the fetch confirms that page is actually
        // served.
        assertEquals(server.url() + "/our.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(fetch(server.url() + "/our.html").contains("<h1>"));
        click(act, R.id.mine_change_name);
        next(act, ChangehAppnameActivity.class);
        click(act, R.id.mine_recover);
        // The recover row opens a popup; choosing the album source closes it and starts recovery
        // with intent_type 1.
        PopupWindow popup = shadowOf(TestHost.app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.pw_deal_from_album).performClick();
        assertFalse(popup.isShowing());
        assertEquals(1, next(act, PicRecoverhActivity.class).getIntExtra("intent_type", -1));
        click(act, R.id.mine_share);
        // Sharing goes through the system chooser, so only the chooser action is checked.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(act).getNextStartedActivity().getAction());
    }
}
