package com.bridatec.album.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.bridatec.album.R;
import com.bridatec.album.TestHost;
import com.bridatec.album.hactivity.AlbumImagehGridActivity;
import com.bridatec.album.hactivity.PrivacyhFolderActivity;
import com.bridatec.album.hactivity.TransmithActivity;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.hdata.FilehInfo;
import com.bridatec.album.hdata.LoadInfohForDB;
import com.bridatec.album.hdata.UserInfo;
import com.bridatec.album.hservice.UploadService;
import com.bridatec.album.hutil.AppUtils;
import com.bridatec.album.hutil.CryptoUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import appserver.Accounts;
import appserver.Vault;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private TransferFixture f;

    @After
    public void stop() {
        f.server.stop();
    }

    @Test
    public void twoPhotosChosenInTheGridAreUploadedEncryptedIntoTheFolder() throws Exception {
        f = new TransferFixture(1024 * 1024);
        File red = f.photo("red.jpg", Color.RED);
        File blue = f.photo("blue.jpg", Color.BLUE);
        Media.rows = new Object[][]{{1, "red", red.getPath(), red.length()}, {2, "blue", blue.getPath(), blue.length()}};
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

        // the photo tab fetches the upload tokens (DDXMGetToken) as it opens
        f.app.getSharedPreferences("pre_calc", Context.MODE_PRIVATE).edit().remove(AppConfig.upTokenPicKey).commit();
        TestHost.launch(PrivacyhFolderActivity.class, new Intent().putExtra("intent_type", 0));
        assertTrue(f.await(() -> !f.app.getSharedPreferences("pre_calc", Context.MODE_PRIVATE).getString(AppConfig.upTokenPicKey, "").isEmpty()));

        AlbumImagehGridActivity grid = TestHost.launch(AlbumImagehGridActivity.class,
                new Intent().putExtra("intent_is_upload", true).putExtra("intent_type", 0));
        GridView gridView = grid.findViewById(R.id.album_gridview);
        gridView.performItemClick(null, 0, 0);
        gridView.performItemClick(null, 1, 1);
        grid.findViewById(R.id.btn_upload).performClick();
        TransferFixture.confirmDialog(); // not a VIP: confirm the upload

        assertTrue(grid.isFinishing());
        assertTrue(f.await(() -> f.server.vault.items(f.account.userId, f.folder.folderId).size() == 2
                && LitePal.where("status = ?", "6").find(LoadInfohForDB.class).size() == 2));
        for (Vault.Item item : f.server.vault.items(f.account.userId, f.folder.folderId)) {
            byte[] original = Files.readAllBytes((item.localName.equals("red.jpg") ? red : blue).toPath());
            byte[] stored = f.server.vault.storage.get(item.key);
            assertTrue(item.key.startsWith("DD."));
            assertFalse(Arrays.equals(original, stored));
            assertArrayEquals(original, CryptoUtils.decryptBytes(stored));
            assertTrue("thumbnail stored", item.thumbKey.startsWith("DD.320"));
        }
        List<FilehInfo> files = LitePal.where("folderid = ?", String.valueOf(f.folder.folderId)).find(FilehInfo.class);
        assertEquals(2, files.size());
        assertEquals(f.account.available, LitePal.findFirst(UserInfo.class).getAvailable());
    }

    @Test
    public void uploadsBeyondTheFreeSpaceAllFailAndTheTransferScreenOffersMoreSpace() throws Exception {
        f = new TransferFixture(0);
        LoadInfohForDB a = f.queuedUpload(f.photo("a.jpg", Color.RED), 1);
        LoadInfohForDB b = f.queuedUpload(f.photo("b.jpg", Color.BLUE), 1);
        TransmithActivity screen = TestHost.launch(TransmithActivity.class);
        AppUtils.startService(f.app, new Intent(f.app, UploadService.class));

        assertTrue(f.await(() -> f.row(a.getId()).getStatus() == 4 && f.row(b.getId()).getStatus() == 4));
        assertEquals("空间不足", f.row(b.getId()).getFailedReason());
        assertEquals(1, f.app.getSharedPreferences("pre_calc", Context.MODE_PRIVATE).getInt(AppConfig.spaceType, 0));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.act_txt_expand_member_space).getVisibility());
        assertTrue(f.server.vault.storage.isEmpty());
    }

    @Test
    public void anUploadWithATokenTheStorageRefusesFails() throws Exception {
        f = new TransferFixture(1024);
        String token = Accounts.uploadToken(f.account);
        String forged = token.substring(0, token.indexOf(':') + 1) + "forged" + token.substring(token.lastIndexOf(':'));
        f.app.getSharedPreferences("pre_calc", Context.MODE_PRIVATE).edit().putString(AppConfig.upTokenPicKey, forged).commit();
        LoadInfohForDB load = f.queuedUpload(f.photo("a.jpg", Color.RED), 1);
        AppUtils.startService(f.app, new Intent(f.app, UploadService.class));

        assertTrue(f.await(() -> f.row(load.getId()).getStatus() == 4));
        assertEquals("bad token", f.row(load.getId()).getFailedReason());
        assertTrue(f.server.vault.storage.isEmpty());
        assertTrue(f.server.vault.items(f.account.userId, f.folder.folderId).isEmpty());
    }

    @Test
    public void anUploadPausedWhileItIsEncryptedIsNotUploadedAndTheNextOneIs() throws Exception {
        f = new TransferFixture(1024 * 1024);
        LoadInfohForDB paused = f.queuedUpload(f.photo("a.jpg", Color.RED), 1);
        LoadInfohForDB next = f.queuedUpload(f.photo("b.jpg", Color.BLUE), 1);
        List<Thread> workers;
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        synchronized (LitePal.class) { // a worker that goes on to upload waits here for the database
            // started directly, so the main looper does not turn before the pause
            service.onStartCommand(new Intent(), 0, 1);
            File encrypted = new File(f.app.getFilesDir() + "/" + f.account.userId, f.row(paused.getId()).getQiuNiuKey());
            for (int i = 0; i < 400 && !(encrypted.length() > 0 && TransferFixture.workers(UploadService.class)
                    .stream().allMatch(TransferFixture::waitsForDatabase)); i++) {
                Thread.sleep(50);
            }
            workers = TransferFixture.workers(UploadService.class);
            service.onStartCommand(new Intent().putExtra("intent_load_pause", 1), 0, 2);
        }
        for (Thread worker : workers) {
            worker.join(20000);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertTrue(f.await(() -> f.row(next.getId()).getStatus() == 6));
        assertEquals(3, f.row(paused.getId()).getStatus());
        assertFalse(f.server.vault.storage.containsKey(f.row(paused.getId()).getQiuNiuKey()));
        assertEquals(1, f.server.vault.items(f.account.userId, f.folder.folderId).size());
    }

    @Test
    public void aVideoAboveTwoMegabytesIsUploadedInChunks() throws Exception {
        f = new TransferFixture(1024 * 1024);
        File video = new File(f.app.getCacheDir(), "clip.mp4");
        byte[] original = new byte[5 * 1024 * 1024 + 7];
        new Random(7).nextBytes(original);
        Files.write(video.toPath(), original);
        LoadInfohForDB load = f.queuedUpload(video, 1);
        load.setPicType(1);
        load.setDuration(65000);
        load.update(load.getId());
        AppUtils.startService(f.app, new Intent(f.app, UploadService.class));

        assertTrue(f.await(() -> f.row(load.getId()).getStatus() == 6));
        Vault.Item item = f.server.vault.items(f.account.userId, f.folder.folderId).get(0);
        assertEquals(1, item.type);
        assertEquals(65, item.seconds);
        assertArrayEquals(original, CryptoUtils.decryptBytes(f.server.vault.storage.get(item.key)));
    }

    /** The device's media store: the photos on it. */
    public static class Media extends ContentProvider {
        static Object[][] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title", "_data", "_size"});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
