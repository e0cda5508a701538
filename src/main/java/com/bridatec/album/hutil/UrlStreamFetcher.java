/*
 * Glide's fetch for one image URL. loadData downloads the whole response into memory, then gives
 * Glide a stream over those bytes, decrypted first when the URL contains "DD.". cancel only sets a
 * flag that the read loop checks, and cleanup disconnects the connection afterwards.
 */
package com.bridatec.album.hutil;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads an image URL for Glide through the setting (HttpUtils.host). Files kept encrypted ("DD."
 * in the URL) are decrypted before Glide decodes them.
 */
public class UrlStreamFetcher implements DataFetcher<InputStream> {
    private final GlideUrl url;
    private HttpURLConnection connection;
    private volatile boolean cancelled;

    public UrlStreamFetcher(GlideUrl url) {
        this.url = url;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        String address = url.toStringUrl();
        // The request goes to the address that HttpUtils.host maps the URL to. The unmapped
        // address is kept for the error text and for the "DD." test.
        connection = (HttpURLConnection) new URL(HttpUtils.host(address)).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " " + address);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buf = new byte[8192];
            // The flag is checked before each read, so a cancel stops the download within one 8 KB
            // chunk.
            for (int n; !cancelled && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        // A cancelled load hands Glide null instead of a partial picture.
        if (cancelled) {
            return null;
        }
        byte[] data = out.toByteArray();
        // Decryption needs the full body, since its first 16 bytes are the IV.
        return new ByteArrayInputStream(address.contains("DD.") ? CryptoUtils.decryptBytes(data) : data);
    }

    @Override
    public void cleanup() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public String getId() {
        // The cache key comes from the GlideUrl as given, not from the host-mapped address.
        return url.getCacheKey();
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
