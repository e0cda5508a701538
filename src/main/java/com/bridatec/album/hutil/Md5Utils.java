/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 lowercase hex characters.
 */
package com.bridatec.album.hutil;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public static String md5(String str) {
        // Null or empty input returns an empty string, not the hash of an empty string. getBytes
        // uses the platform default charset.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            return toHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static final char HEX_DIGITS[] = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
            'e', 'f' };

    private static String toHex(byte[] data) {
        StringBuilder r = new StringBuilder(data.length * 2);
        for ( byte b : data) {
            // The mask after the shift drops sign extension: byte -1 gives 15 for both halves,
            // written as "ff".
            r.append(HEX_DIGITS[(b >> 4) & 0xF]).append(HEX_DIGITS[(b & 0xF)]);
        }
        return r.toString();
    }
}
