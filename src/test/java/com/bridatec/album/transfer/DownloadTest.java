package com.bridatec.album.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;

import com.alibaba.fastjson.JSON;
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

import appserver.Vault;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private TransferFixture f;

    @After
    public void stop() {
        f.server.stop();
    }

    /** A photo kept encrypted in the folder, listed as DDAXMGetPicList lists it, and queued as the file screen queues it. */
    private LoadInfohForDB queued(byte[] photo, boolean onlyAppCache) {
        Vault.Item item = f.server.vault.addItem(f.folder, 0, "DD.d1.jpg", "", "sea.jpg", photo.length / 1024, 0);
        f.server.vault.storage.put(item.key, CryptoUtils.encryptBytes(photo));
        FilehInfo file = JSON.parseObject("{\"FileID\":" + item.fileId + ",\"FileNameNew\":\"DD.d1.jpg\",\"LocalName\":\"sea.jpg\"}", FilehInfo.class);
        file.setFolderID(f.folder.folderId);
        file.save();
        LoadInfohForDB load = new LoadInfohForDB();
        load.setOnlyAppCache(onlyAppCache);
        load.setFolderID(f.folder.folderId);
        load.setFileID(item.fileId);
        load.setFileName(item.localName);
        load.setFilePath(AppUtils.getSavePath(file.getFileNameNew()));
        load.setLoadType(2);
        load.setStatus(1);
        load.setSize(1024L * item.size);
        load.save();
        return load;
    }

    @Test
    public void aStoredPhotoIsDownloadedDecryptedAndCopiedToTheAlbum() throws Exception {
        f = new TransferFixture(1024);
        byte[] photo = Files.readAllBytes(f.photo("sea.jpg", Color.CYAN).toPath());
        LoadInfohForDB load = queued(photo, false);
        AppUtils.startService(f.app, new Intent(f.app, DownloadService.class));

        assertTrue(f.await(() -> f.row(load.getId()).getStatus() == 6));
        String name = load.getFileID() + "_sea.jpg";
        File cached = new File(f.app.getFilesDir() + "/" + f.account.userId, Md5Utils.md5(name));
        assertArrayEquals(photo, Files.readAllBytes(cached.toPath()));
        assertEquals(cached.getAbsolutePath(), f.row(load.getId()).getFilePath());
        File album = new File(StorageUtils.usePictureDir() ? AppConfig.pictureDir : AppConfig.cameraDir, name);
        assertArrayEquals(photo, Files.readAllBytes(album.toPath()));
        FilehInfo file = LitePal.where("fileid = ?", String.valueOf(load.getFileID())).findFirst(FilehInfo.class);
        assertEquals(album.getPath(), file.getDownloadPath());
        assertEquals(cached.getAbsolutePath(), file.getSaveLocalName());
    }

    @Test
    public void aMissingStoredFileFailsTheDownload() throws Exception {
        f = new TransferFixture(1024);
        LoadInfohForDB load = queued(new byte[100], true);
        f.server.vault.storage.clear();
        AppUtils.startService(f.app, new Intent(f.app, DownloadService.class));

        assertTrue(f.await(() -> f.row(load.getId()).getStatus() == 4));
        assertEquals("下载失败", f.row(load.getId()).getFailedReason());
    }
}
