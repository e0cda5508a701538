package com.bridatec.album.transfer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.bridatec.album.TestHost;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.hdata.LoadInfohForDB;
import com.bridatec.album.hdata.UserInfo;

import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import appserver.AppServer;
import appserver.Accounts;
import appserver.Vault;

/**
 * The state the lock leaves behind for an account (prefs, its UserInfo row, the upload tokens the
 * photo tab fetched), a photo folder on the server, storage permission granted, and the system's
 * part: started services are run and the main looper is turned while waiting on the server.
 */
final class TransferFixture {
    final Application app = TestHost.app();
    final AppServer server;
    final Accounts.Account account;
    final Vault.Folder folder;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    TransferFixture(long availableKb) throws Exception {
        server = AppServer.start();
        account = server.accounts.create(true);
        account.available = availableKb;
        folder = server.vault.addFolder(account.userId, 0, "默认相册", 1);
        String token = Accounts.uploadToken(account);
        app.getSharedPreferences("pre_calc", Context.MODE_PRIVATE).edit()
                .putString(AppConfig.userId, String.valueOf(account.userId))
                .putInt("pic_folderid", folder.folderId).putString("pic_foldername", folder.name)
                .putString(AppConfig.upTokenPicKey, token).putString(AppConfig.upTokenVideoKey, token)
                .putString(AppConfig.upTokenIdKey, "vault").commit();
        UserInfo user = new UserInfo();
        user.setUserID(String.valueOf(account.userId));
        user.setAvailable(availableKb);
        user.save();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A JPEG of one colour in the device's camera folder. */
    File photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    /** A queued upload of file as AlbumImagehGridActivity saves it. */
    LoadInfohForDB queuedUpload(File file, int status) {
        LoadInfohForDB load = new LoadInfohForDB();
        load.setFileName(file.getName());
        load.setFilePath(file.getPath());
        load.setFolderID(folder.folderId);
        load.setLoadType(1);
        load.setStatus(status);
        load.setSize(file.length());
        load.setCreateTime(System.currentTimeMillis());
        load.save();
        return load;
    }

    LoadInfohForDB row(int id) {
        return LitePal.where("id = ?", String.valueOf(id)).findFirst(LoadInfohForDB.class);
    }

    /** Confirms the dialog shown last, if one is showing. */
    static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Delivers the services started since the last call, as the system would. */
    @SuppressWarnings("unchecked")
    void runServices() throws Exception {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            if (c == null || shadowOf(c.get()).isStoppedBySelf()) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, c);
            }
            c.withIntent(intent).startCommand(0, 1);
        }
    }

    /** The threads other than this one that run code of cls: the service's workers. */
    static List<Thread> workers(Class<?> cls) {
        List<Thread> found = new ArrayList<>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            if (thread != Thread.currentThread() && Arrays.stream(stack).anyMatch(e -> e.getClassName().startsWith(cls.getName()))) {
                found.add(thread);
            }
        });
        return found;
    }

    /** Whether the thread waits for the lock that every LitePal call takes. */
    static boolean waitsForDatabase(Thread thread) {
        StackTraceElement[] stack = thread.getStackTrace();
        return thread.getState() == Thread.State.BLOCKED && stack.length > 0 && stack[0].getClassName().startsWith("org.litepal.");
    }

    /** Runs services and the main looper until done holds (20 s at most). */
    boolean await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400; i++) {
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
