package com.bridatec.album.hutil;

import android.net.Uri;

/**
 * Makes a file storage key fit a URL path.
 */
public class EncodeUtils {

    /**
     * The key with every character a URL path segment cannot hold escaped; null stays null.
     */
    public static String encode(String key) {
        return key == null ? null : Uri.encode(key);
    }
}
