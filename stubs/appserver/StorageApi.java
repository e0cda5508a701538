/*
 * Part of the stand-in for the app's own server (see AppServer): the file storage and the calls
 * that register what was stored. The storage speaks the upload protocol of Qiniu's Android SDK
 * 7.3.15 under "/up" (form upload: a multipart POST of token, key, crc32 and file; chunked upload:
 * mkblk, bput and mkfile with "Authorization: UpToken ..."), answers with an X-Reqid header and
 * JSON, keeps the bytes in Vault.storage by key and serves them back at "/file/<key>".
 */
package appserver;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

/**
 * Keeps uploaded bytes in the shared Vault.storage and registers them as vault items. A form
 * upload stores a file at once. A chunked upload builds each block across mkblk and bput, with
 * each returned ctx pointing at the growing block, and mkfile joins the complete blocks in order
 * under the key. The Add calls then require the key to be stored and charge its size to the
 * account.
 */
public final class StorageApi {
    private final AppServer server;
    /** Blocks of chunked uploads under way: ctx to the bytes received so far and the block size. */
    private final Map<String, Block> blocks = new ConcurrentHashMap<>();

    private static final class Block {
        final int size;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Block(int size) {
            this.size = size;
        }
    }

    StorageApi(AppServer server) {
        this.server = server;
        server.registerPath("/up", this::upload);
        server.registerPath("/file/", this::download);
        server.register("DDXMGetToken.ashx", form -> {
            AppServer.checkToken(form, "timestamp", "userid");
            Accounts.Account a = server.accounts.require(form);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("UpTokenPic", Accounts.sentToken(Accounts.uploadToken(a)));
            r.put("UpTokenVideo", Accounts.sentToken(Accounts.uploadToken(a)));
            r.put("UpTokenID", UpTokens.BUCKET);
            return AppServer.Reply.ok(r);
        });
        server.register("DDAXMAddPic.ashx", form -> add(form, 0, "key", "", "picsize", null));
        server.register("DDAXMAddVideo.ashx", form -> add(form, 1, "key2", "key", "videosize", "videosec"));
        server.register("DDAXMAddAudio.ashx", form -> add(form, 2, "key3", "", "audiosize", "audiosec"));
    }

    /** Registers a stored file as an item of the folder and takes its size from the account's space. */
    private AppServer.Reply add(Map<String, String> form, int type, String keyField, String thumbField,
                                String sizeField, String secField) throws AppServer.Fail {
        AppServer.checkToken(form, "timestamp", "userid");
        Accounts.Account a = server.accounts.require(form);
        Vault.Folder folder = server.vault.folder(a.userId, parseInt(form.get("folderid")));
        String key = form.getOrDefault(keyField, "");
        if (folder == null) {
            throw new AppServer.Fail(-3, "folder not found");
        }
        if (!server.vault.storage.containsKey(key)) {
            throw new AppServer.Fail(-4, "file not stored");
        }
        long size = parseInt(form.get(sizeField));
        synchronized (a) {
            if (a.available < size) {
                throw new AppServer.Fail(-5, "space full");
            }
            a.available -= size;
        }
        // a photo's thumbnail is the 320 px copy the app stores beside it
        String thumb = type == 0 ? key.replace("DD.", "DD.320") : form.getOrDefault(thumbField, "");
        Vault.Item item = server.vault.addItem(folder, type, key, server.vault.storage.containsKey(thumb) ? thumb : "",
                form.getOrDefault("key1", ""), size, secField == null ? 0 : parseInt(form.get(secField)));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("FileID", item.fileId);
        r.put("FolderID", folder.folderId);
        r.put("FileName", item.key);
        r.put("Pic", item.thumbKey);
        r.put("Available", a.available);
        r.put("AvailableToken", AppServer.sign(String.valueOf(a.userId), String.valueOf(a.available)));
        return AppServer.Reply.ok(r);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void download(HttpExchange ex) throws IOException {
        String key = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/file/".length()), StandardCharsets.UTF_8);
        byte[] data = server.vault.storage.get(key);
        if (data == null) {
            AppServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            AppServer.send(ex, 200, "application/octet-stream", data);
        }
    }

    /** POST /up (form upload), /up/mkblk/<blockSize>, /up/bput/<ctx>/<offset>, /up/mkfile/<size>[/<name>/<b64 value>...]. */
    private void upload(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        String[] path = ex.getRequestURI().getPath().split("/");
        byte[] body = AppServer.readAll(ex.getRequestBody());
        Map<String, Object> r = new LinkedHashMap<>();
        int status = 200;
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                throw new AppServer.Fail(405, "method not allowed");
            }
            if (path.length == 2) {
                Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
                UpTokens.check(text(parts.get("token")));
                String key = text(parts.get("key"));
                byte[] file = parts.get("file");
                // An empty or missing key is refused here, while Qiniu names such a file by its
                // content hash.
                if (file == null || key.isEmpty()) {
                    throw new AppServer.Fail(400, "file or key not specified");
                }
                if (parts.containsKey("crc32") && crc(file, file.length) != Long.parseLong(text(parts.get("crc32")))) {
                    throw new AppServer.Fail(406, "crc32 not match");
                }
                server.vault.storage.put(key, file);
                r.put("key", key);
            } else {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                UpTokens.check(auth == null ? null : auth.replaceFirst("^UpToken ", ""));
                if (path.length == 4 && "mkblk".equals(path[2])) {
                    // No upper bound is put on the block size, which Qiniu limits to 4 MB per
                    // block.
                    Block block = new Block(Integer.parseInt(path[3]));
                    chunk(block, 0, body, r);
                } else if (path.length == 5 && "bput".equals(path[2])) {
                    chunk(blocks.remove(path[3]), Integer.parseInt(path[4]), body, r);
                } else if (path.length >= 4 && "mkfile".equals(path[2])) {
                    // the size, then name/value pairs (mimeType, fname, key, x:...) with Base64 values
                    String key = "";
                    // A mkfile without a key stores the file under the empty key, where Qiniu
                    // would use the content hash.
                    for (int i = 4; i + 1 < path.length; i += 2) {
                        if ("key".equals(path[i])) {
                            key = new String(Base64.getUrlDecoder().decode(path[i + 1]), StandardCharsets.UTF_8);
                        }
                    }
                    ByteArrayOutputStream file = new ByteArrayOutputStream();
                    for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
                        Block block = blocks.get(ctx);
                        if (block == null || block.bytes.size() != block.size) {
                            throw new AppServer.Fail(701, "bad ctx");
                        }
                        block.bytes.writeTo(file);
                    }
                    if (file.size() != Long.parseLong(path[3])) {
                        throw new AppServer.Fail(400, "size not match");
                    }
                    for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
                        blocks.remove(ctx);
                    }
                    server.vault.storage.put(key, file.toByteArray());
                    r.put("key", key);
                } else {
                    throw new AppServer.Fail(404, "no such call");
                }
            }
        } catch (AppServer.Fail f) {
            status = f.code;
            r.put("error", f.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            r.put("error", String.valueOf(e));
        }
        AppServer.send(ex, status, "application/json", JSON.toJSONString(r).getBytes(StandardCharsets.UTF_8));
    }

    /** Adds a chunk at offset to the block and answers with the block's new ctx and the chunk's crc32. */
    private void chunk(Block block, int offset, byte[] body, Map<String, Object> r) throws AppServer.Fail {
        if (block == null || offset != block.bytes.size() || offset + body.length > block.size) {
            throw new AppServer.Fail(701, "bad ctx or offset");
        }
        block.bytes.write(body, 0, body.length);
        String ctx = UUID.randomUUID().toString();
        blocks.put(ctx, block);
        r.put("ctx", ctx);
        r.put("crc32", crc(body, body.length));
        // The reply holds only ctx, crc32 and offset, while Qiniu's also carries checksum, host
        // and expired_at.
        r.put("offset", block.bytes.size());
    }

    private static long crc(byte[] data, int length) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, length);
        return crc.getValue();
    }

    private static String text(byte[] value) {
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) throws AppServer.Fail {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            throw new AppServer.Fail(400, "not multipart");
        }
        byte[] delimiter = ("--" + contentType.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                byte[] value = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, value, 0, value.length);
                parts.put(name, value);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
