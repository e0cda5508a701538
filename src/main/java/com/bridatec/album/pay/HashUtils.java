/*
 * Computes the MD5 digest of the bytes and returns it as 32 lower-case hex characters. Each signed
 * byte is printed as two digits, so -1 becomes "ff".
 */
package com.bridatec.album.pay;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /** The MD5 digest as lower-case hex. */
    public static String hash(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
