/*
 * Part of the stand-in for the app's own server (see AppServer): reads the text fields the app
 * encrypts with EncryptUtils (folder names, notes), with the same placeholder key.
 */
package appserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Texts {
    private static final String KEY = "YOUR_TEXT_KEY";

    private Texts() {
    }

    /** The plain text of an EncryptUtils value; "" for "". */
    static String decrypt(String value) throws AppServer.Fail {
        if (value == null || value.isEmpty()) {
            return "";
        }
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(KEY.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AppServer.Fail(-1, "bad text");
        }
    }
}
