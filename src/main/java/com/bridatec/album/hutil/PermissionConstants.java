/*
 * Groups the permission names requested together: storage read and write, and camera.
 */
package com.bridatec.album.hutil;

import android.Manifest;

public class PermissionConstants {
    public static String[] STORAGE_PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};
}
