package com.bridatec.album;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.function.BooleanSupplier;

/**
 * What the Android host gives the app that Robolectric does not: an install signed with a debug
 * key (not the release key the signature gate wants), and activities started the way a launcher
 * or the system starts them.
 */
public final class TestHost {

    private TestHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the tasks due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds (server replies and worker threads post to it); fails after about 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Signs the installed package with the debug certificate in test resources. */
    public static void installDebugSignature() throws Exception {
        byte[] cert;
        try (InputStream in = TestHost.class.getResourceAsStream("/debug-signing.der")) {
            cert = in.readAllBytes();
        }
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        info.signatures = new Signature[]{new Signature(cert)};
    }

    /** Starts the activity with an explicit component, as a launcher does, and runs it to the resumed state. */
    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent());
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        intent.setComponent(new ComponentName(app(), cls));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The activity that the given one started last, launched as the system would, or null. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        return Robolectric.buildActivity(activityClass(next.getComponent()), next).setup().get();
    }

    /** The class behind a component, following an activity-alias to its target. */
    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> activityClass(ComponentName component) throws ClassNotFoundException {
        String name = component.getClassName();
        try {
            ActivityInfo info = app().getPackageManager().getActivityInfo(component, PackageManager.MATCH_DISABLED_COMPONENTS);
            if (info.targetActivity != null) {
                name = info.targetActivity;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not in the manifest: load it by name
        }
        return (Class<? extends Activity>) Class.forName(name);
    }
}
