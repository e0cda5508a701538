package com.bridatec.album.hutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the files the app keeps in file storage ("DD." keys): AES/CTR, the 16-byte IV first and
 * then the data, so the size grows by 16. The key is a placeholder, like the one in EncryptUtils.
 */
public class CryptoUtils {
    private static String KEY = "YOUR_FILE_KEY";
    private static final int IV_SIZE = 16;

    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(KEY.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    public static byte[] encryptBytes(byte[] data) {
        try {
            byte[] iv = new byte[IV_SIZE];
            new SecureRandom().nextBytes(iv);
            byte[] body = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(data);
            byte[] out = new byte[IV_SIZE + body.length];
            System.arraycopy(iv, 0, out, 0, IV_SIZE);
            System.arraycopy(body, 0, out, IV_SIZE, body.length);
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Data shorter than an IV is not an encrypted file and comes back as it is.
     */
    public static byte[] decryptBytes(byte[] data) throws Exception {
        if (data.length < IV_SIZE) {
            return data;
        }
        byte[] iv = new byte[IV_SIZE];
        System.arraycopy(data, 0, iv, 0, IV_SIZE);
        return cipher(Cipher.DECRYPT_MODE, iv).doFinal(data, IV_SIZE, data.length - IV_SIZE);
    }

    public static void encryptFile(File src, File dst) throws Exception {
        byte[] iv = new byte[IV_SIZE];
        new SecureRandom().nextBytes(iv);
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            out.write(iv);
            copy(in, new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, iv)));
        }
    }

    /**
     * Decrypts the file in place (through a temporary file beside it). False when it fails; the
     * file is then left as it was.
     */
    public static boolean decryptFile(File file) {
        File tmp = new File(file.getPath() + ".tmp");
        try (InputStream in = new FileInputStream(file)) {
            byte[] iv = new byte[IV_SIZE];
            if (in.read(iv) != IV_SIZE) {
                return false;
            }
            copy(in, new CipherOutputStream(new FileOutputStream(tmp), cipher(Cipher.DECRYPT_MODE, iv)));
        } catch (Exception e) {
            e.printStackTrace();
            tmp.delete();
            return false;
        }
        return tmp.renameTo(file);
    }

    /** Copies in to out and closes out. */
    private static void copy(InputStream in, OutputStream out) throws Exception {
        try (OutputStream o = out) {
            byte[] buf = new byte[64 * 1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                o.write(buf, 0, n);
            }
        }
    }
}
