/*
 * Part of the stand-in for the app's own server (see AppServer): the upload tokens of the file
 * storage, in the form Qiniu's SDK reads: "accessKey:sign:policy", where policy is the URL-safe
 * Base64 of {"scope", "deadline", "endUser"} and sign the URL-safe Base64 of HMAC-SHA1(secret,
 * policy). Accounts.uploadToken hands them out; the storage (StorageApi) takes only tokens signed
 * here and not yet expired.
 */
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class UpTokens {
    static final String ACCESS_KEY = "standin-access-key";
    private static final String SECRET_KEY = "standin-secret-key";
    /** The storage space the tokens are for; DDXMGetToken answers it as UpTokenID. */
    static final String BUCKET = "vault";
    private static final long DAY_SECONDS = 24 * 3600;

    private UpTokens() {
    }

    /** A token for uploading any key into the bucket until the end of the next day (UTC), on
     *  behalf of the account; the same all day long. */
    static String issue(Accounts.Account account) {
        JSONObject policy = new JSONObject(true);
        policy.put("scope", BUCKET);
        policy.put("deadline", (System.currentTimeMillis() / 1000 / DAY_SECONDS + 2) * DAY_SECONDS);
        policy.put("endUser", String.valueOf(account.userId));
        String encoded = b64(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
    }

    /** Refuses a token not signed here, expired, or for another bucket. */
    static void check(String token) throws AppServer.Fail {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !ACCESS_KEY.equals(parts[0]) || !sign(parts[2]).equals(parts[1])) {
            throw new AppServer.Fail(401, "bad token");
        }
        JSONObject policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
        if (policy.getLongValue("deadline") < System.currentTimeMillis() / 1000) {
            throw new AppServer.Fail(401, "expired token");
        }
        if (!BUCKET.equals(policy.getString("scope"))) {
            throw new AppServer.Fail(403, "scope not match");
        }
    }

    private static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return b64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }
}
