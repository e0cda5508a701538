package com.bridatec.album.hutil;

import com.bridatec.album.happlication.AppConfig;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;

import java.io.File;

/**
 * Where files go: the file storage the app uploads to and downloads from, and the album folder
 * that downloads are copied to.
 */
public class StorageUtils {
    /**
     * The file storage: uploads go to STORAGE_URL + "up" (Qiniu's upload protocol), stored files
     * are read from STORAGE_URL + "file/" + key. HttpUtils.host points both at the setting.
     */
    public static final String STORAGE_URL = "https://upload.example/";

    /**
     * Qiniu settings with the file storage's upload host; every UploadManager starts from these.
     */
    public static Configuration.Builder uploadConfig() {
        String up = HttpUtils.host(STORAGE_URL + "up");
        return new Configuration.Builder()
                .zone(new FixedZone(new String[]{up.substring(up.indexOf("//") + 2)}))
                .useHttps(up.startsWith("https:"));
    }

    /**
     * Downloads are copied to the camera folder, or to the app's pictures folder on a device that
     * has no camera folder.
     */
    public static boolean usePictureDir() {
        return !new File(AppConfig.cameraDir).isDirectory();
    }
}
