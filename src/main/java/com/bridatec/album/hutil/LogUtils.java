/*
 * Writes info-level log lines, either under a fixed tag or under the caller's tag.
 */
package com.bridatec.album.hutil;

import android.util.Log;

public class LogUtils {

    public static void log(String text) {
        Log.i("clq", text);
    }

    public static void logWithTag(String tag, String text) {
        Log.i(tag, text);
    }
}
