package com.bridatec.album;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import appserver.AppServer;

import com.bridatec.album.hactivity.CipherhDiskActivity;
import com.bridatec.album.happlication.AppConfig;

/**
 * Starts the app under Robolectric as its host: the local server stand-in, the real Application,
 * then an activity started the way the launcher starts it (the manifest's launcher by default,
 * or -Dactivity=<class>). With -Dpassword=<digits> the user first sets that password on the lock
 * screen (CipherhDiskActivity, first-password mode), which makes the account on the server, so
 * the screens behind the lock have a signed-in user. Activities the app then starts are followed
 * as the system would show them. Prints the visible text of the last screen and writes a PNG of
 * it (-Dscreenshot).
 * Not a test: surefire skips it by name. Run: mvn -q test-compile exec:exec [-Dactivity=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {HostTabs.Tabs.class, HostTabs.Host.class, HostTabs.Spec.class, HostTabs.Children.class})
public class RunApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(RunApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start();
        System.out.println("server stand-in: " + server.url());
        TestHost.installDebugSignature();
        String password = System.getProperty("password", "");
        if (!password.isEmpty()) {
            setPassword(password);
        }
        String name = System.getProperty("activity", "");
        Class<? extends Activity> cls;
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(TestHost.app().getPackageName());
            ResolveInfo launcher = TestHost.app().getPackageManager().queryIntentActivities(main, 0).get(0);
            cls = TestHost.activityClass(new android.content.ComponentName(launcher.activityInfo.packageName, launcher.activityInfo.name));
        } else {
            cls = TestHost.activityClass(new android.content.ComponentName(TestHost.app(), name.contains(".") ? name : "com.bridatec.album.hactivity." + name));
        }
        System.out.println("launch: " + cls.getName());
        Activity shown = TestHost.launch(cls);
        for (int hops = 0; hops < 5; hops++) {
            shadowOf(Looper.getMainLooper()).idle();
            Activity next = TestHost.follow(shown);
            if (next == null) {
                break;
            }
            System.out.println((shown.isFinishing() ? "finished " : "left ") + shown.getClass().getSimpleName() + ", started " + next.getClass().getSimpleName());
            shown = next;
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        View root = shown.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("---- " + shown.getClass().getSimpleName() + (shown.isFinishing() ? " (finishing)" : "") + " ----");
        printText(root);
        if (dialog != null && dialog.isShowing()) {
            System.out.println("---- dialog ----");
            printText(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("---- toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("----");

        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000); // the dim behind a dialog
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        String out = System.getProperty("screenshot", "target/screen.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out);
        server.stop();
    }

    /** Types the password twice on the first-password screen and waits for the server's answer. */
    private static void setPassword(String digits) throws InterruptedException {
        Activity lock = TestHost.launch(CipherhDiskActivity.class, new Intent().putExtra("intent_type", 0));
        for (int round = 0; round < 2; round++) {
            for (char d : digits.toCharArray()) {
                key(lock, "calc_" + d);
            }
            key(lock, "calc_ok");
        }
        SharedPreferences prefs = lock.getSharedPreferences("pre_calc", Context.MODE_PRIVATE);
        for (int i = 0; i < 100 && prefs.getString(AppConfig.userId, "").isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("password set, user " + prefs.getString(AppConfig.userId, "(none)"));
        while (shadowOf(lock).getNextStartedActivity() != null) {
            // the main tabs it opened are not followed: the activity asked for is started next
        }
    }

    private static void key(Activity a, String idName) {
        a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName())).performClick();
    }

    private static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE || view.getHeight() == 0) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
