/*
 * Runs the download service against a local test server. Each test stores an encrypted photo in
 * the server's vault and writes the FilehInfo and queued LoadInfohForDB rows that the app would
 * have. It then starts the service and polls the row's status through the fixture. The first test
 * follows a download to decrypted copies in the per-user files folder and in the public album. The
 * second holds the LitePal class lock to freeze a worker mid-decryption and pauses it. The third
 * removes the stored object so the download fails. Each test builds its own fixture, and stop()
 * shuts down its server.
 */
package com.bridatec.album.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.bridatec.album.TestHost;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.hdata.FilehInfo;
import com.bridatec.album.hdata.LoadInfohForDB;
import com.bridatec.album.hservice.DownloadService;
import com.bridatec.album.hutil.AppUtils;
import com.bridatec.album.hutil.CryptoUtils;
import com.bridatec.album.hutil.Md5Utils;
import com.bridatec.album.hutil.StorageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import appserver.Vault;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private TransferFixture f;

    @After
    public void stop() {
        f.server.stop();
    }

    /** A photo kept encrypted in the folder, listed as DDAXMGetPicList lists it, and queued as the file screen queues it. */
    private LoadInfohForDB queued(byte[] photo, boolean onlyAppCache, String key) {
        // Registers the item with its key and its size in KB, which is the byte length divided by
        // 1024, so a 100-byte photo gets size 0. It then stores the encrypted bytes under the
        // item's key, and the service must decrypt them.
        Vault.Item item = f.server.vault.addItem(f.folder, 0, key, "", "sea.jpg", photo.length / 1024, 0);
        f.server.vault.storage.put(item.key, CryptoUtils.encryptBytes(photo));
        // The file row is parsed from JSON, linking the server's file id to the stored key and the
        // local name.
        FilehInfo file = JSON.parseObject("{\"FileID\":" + item.fileId + ",\"FileNameNew\":\"" + key + "\",\"LocalName\":\"sea.jpg\"}", FilehInfo.class);
        file.setFolderID(f.folder.folderId);
        file.save();
        LoadInfohForDB load = new LoadInfohForDB();
        load.setOnlyAppCache(onlyAppCache);
        load.setFolderID(f.folder.folderId);
        load.setFileID(item.fileId);
        load.setFileName(item.localName);
        // The starting path comes from the stored key; the first test shows that the service
        // replaces it with the cached file's path once done.
        load.setFilePath(AppUtils.getSavePath(file.getFileNameNew()));
        // Load type 2 is used here, where the fixture's queued uploads use 1; status 1 is the same
        // start status the upload tests queue with.
        load.setLoadType(2);
        load.setStatus(1);
        // Converts the size back to bytes as 1024 times the KB figure, so it is always a whole
        // number of KB.
        load.setSize(1024L * item.size);
        load.save();
        return load;
    }

    @Test
    public void aStoredPhotoIsDownloadedDecryptedAndCopiedToTheAlbum() throws Exception {
        f = new TransferFixture(1024);
        byte[] photo = Files.readAllBytes(f.photo("sea.jpg", Color.CYAN).toPath());
        LoadInfohForDB load = queued(photo, false, "DD.d1.jpg");
        AppUtils.startService(f.app, new Intent(f.app, DownloadService.class));

        // Waits for status 6, which the upload tests also wait for and which the transfer screen
        // counts as finished.
        assertTrue(f.await(() -> f.row(load.getId()).getStatus() == 6));
        // The downloaded name joins the file id and the local name. The cached copy is stored
        // under the MD5 of that name, in a folder named by the user id, and must match the photo
        // byte for byte.
        String name = load.getFileID() + "_sea.jpg";
        File cached = new File(f.app.getFilesDir() + "/" + f.account.userId, Md5Utils.md5(name));
        assertArrayEquals(photo, Files.readAllBytes(cached.toPath()));
        assertEquals(cached.getAbsolutePath(), f.row(load.getId()).getFilePath());
        // The album copy goes to the picture folder or the camera folder, whichever StorageUtils
        // picks. The file row must record both the album path and the cached path.
        File album = new File(StorageUtils.usePictureDir() ? AppConfig.pictureDir : AppConfig.cameraDir, name);
        assertArrayEquals(photo, Files.readAllBytes(album.toPath()));
        FilehInfo file = LitePal.where("fileid = ?", String.valueOf(load.getFileID())).findFirst(FilehInfo.class);
        assertEquals(album.getPath(), file.getDownloadPath());
        assertEquals(cached.getAbsolutePath(), file.getSaveLocalName());
    }

    @Test
    public void aDownloadPausedWhileItIsDecryptedStaysPausedAndTheNextOneIsLeftAlone() throws Exception {
        f = new TransferFixture(1024);
        byte[] photo = Files.readAllBytes(f.photo("sea.jpg", Color.CYAN).toPath());
        LoadInfohForDB paused = queued(photo, false, "DD.d1.jpg");
        LoadInfohForDB next = queued(photo, false, "DD.d2.jpg");
        // With its stored object removed, the second download cannot succeed while the first one
        // is held.
        f.server.vault.storage.remove("DD.d2.jpg"); // the next download fails
        List<Thread> workers;
        synchronized (LitePal.class) { // the decrypting worker waits here for the database
            AppUtils.startService(f.app, new Intent(f.app, DownloadService.class));
            // Waits until the first row reaches status 8 and some service worker is blocked
            // entering LitePal. Because this thread holds the class lock, that worker cannot go on
            // until the block ends.
            assertTrue(f.await(() -> f.row(paused.getId()).getStatus() == 8 && TransferFixture.workers(DownloadService.class)
                    .stream().anyMatch(TransferFixture::waitsForDatabase)));
            workers = TransferFixture.workers(DownloadService.class);
            // The pause command is started while that worker is still blocked. runServices
            // delivers it, and a short idle runs the work it posts.
            AppUtils.startService(f.app, new Intent(f.app, DownloadService.class).putExtra("intent_load_pause", 1));
            f.runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue(f.await(() -> f.row(next.getId()).getStatus() == 4));
        }
        // Leaving the block frees the blocked worker. Joining each worker found earlier, for up to
        // 20 s each, lets the reads below see their final writes.
        for (Thread worker : workers) {
            worker.join(20000);
        }
        TestHost.idle();
        // The paused row keeps status 3 even though its worker resumed, and the failed row keeps
        // status 4.
        assertEquals(3, f.row(paused.getId()).getStatus());
        assertEquals(4, f.row(next.getId()).getStatus());
    }

    @Test
    public void aMissingStoredFileFailsTheDownload() throws Exception {
        f = new TransferFixture(1024);
        // onlyAppCache is true here. The failure comes from clearing all storage, so the row ends
        // at status 4 with the download-failed reason.
        LoadInfohForDB load = queued(new byte[100], true, "DD.d1.jpg");
        f.server.vault.storage.clear();
        AppUtils.startService(f.app, new Intent(f.app, DownloadService.class));

        assertTrue(f.await(() -> f.row(load.getId()).getStatus() == 4));
        assertEquals("下载失败", f.row(load.getId()).getFailedReason());
    }
}
