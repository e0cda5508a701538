package com.bridatec.album.vault;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.album.HostTabs;
import com.bridatec.album.TestHost;
import com.bridatec.album.happlication.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;


import appserver.Accounts;
import appserver.AppServer;

/** A running server stand-in, a signed-in account behind the lock, and waiting for replies. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {HostTabs.Tabs.class, HostTabs.Host.class, HostTabs.Spec.class, HostTabs.Children.class})
public abstract class VaultTestBase {
    protected AppServer server;
    protected Accounts.Account account;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start();
        account = server.accounts.create(true);
        TestHost.app().getSharedPreferences("pre_calc", Context.MODE_PRIVATE).edit()
                .putString(AppConfig.userId, account.userId + "")
                .putBoolean(AppConfig.firstStartKey, false).commit();
        // the lock screen has been passed in this process
        AppConfig.privacyChecked = true;
        AppConfig.syncInProgress = false;
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static PopupWindow latestPopup() {
        return shadowOf(TestHost.app()).getLatestPopupWindow();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the view with the id under root. */
    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A JPEG of the given size in the app's cache. */
    protected static File jpeg(String name, int width, int height) throws Exception {
        File file = new File(TestHost.app().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The first visible TextView under root whose text is text, or null. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
