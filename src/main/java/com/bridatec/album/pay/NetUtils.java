/*
 * Sends one HTTP POST with 10-second connect and read timeouts and reads the whole reply into
 * memory. Any exception is caught, including the one getInputStream throws for an error status,
 * and the method then returns an empty array. A failure and an empty reply therefore look the same
 * to the caller.
 */
package com.bridatec.album.pay;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NetUtils {

    /**
     * POSTs the body (a string of ISO-8859-1 chars, as the caller builds it) and returns the
     * reply's bytes; an empty array when the request fails.
     */
    public static byte[] post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            try (OutputStream out = conn.getOutputStream()) {
                // Each char becomes one byte; a char above 255 has no ISO-8859-1 byte and is
                // replaced.
                out.write(body.getBytes(StandardCharsets.ISO_8859_1));
            }
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    result.write(buf, 0, n);
                }
            }
            return result.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        } finally {
            // Runs on both the success and the failure path, so the connection is always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
