package com.bridatec.album.openudid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.bridatec.album.happlication.HMyApplication;

import java.security.SecureRandom;

/**
 * A stable id for this install: the device's ANDROID_ID, or a random 64-bit value, kept in the
 * app's preferences so it does not change between launches.
 */
public class OpenUdidHelper {

    private static final String PREFS = "openudid_prefs";
    private static final String KEY = "openudid";
    private static String openUdid;

    public static synchronized void init(Context context) {
        if (openUdid != null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        openUdid = prefs.getString(KEY, null);
        if (openUdid == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            openUdid = TextUtils.isEmpty(androidId) ? Long.toHexString(new SecureRandom().nextLong()) : androidId;
            prefs.edit().putString(KEY, openUdid).apply();
        }
    }

    public static String getOpenUdid() {
        if (openUdid == null) {
            init(HMyApplication.getInstance());
        }
        return openUdid;
    }
}
