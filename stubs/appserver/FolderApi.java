/*
 * Part of the stand-in for the app's own server (see AppServer): the vault's folders and the files
 * in them (list, add, rename, cover, delete, move), on the Vault store. Folder names arrive
 * encrypted (EncryptUtils) and go back in plain text; files and covers are named by their storage
 * keys.
 */
package appserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FolderApi {
    /** Files per page when the app asks for pages (ispage=1). */
    public static final int PAGE_SIZE = 20;

    private final Vault vault;

    FolderApi(AppServer server) {
        vault = server.vault;
        Accounts accounts = server.accounts;
        server.register("DDAXMGetFolderList.ashx", form -> {
            AppServer.checkToken(form, "timestamp", "userid");
            Accounts.Account a = accounts.require(form);
            int type = Integer.parseInt(form.getOrDefault("type", "0"));
            if (vault.folders(a.userId, type).isEmpty()) {
                vault.addFolder(a.userId, type, "默认文件夹", 1);
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Vault.Folder f : vault.folders(a.userId, type)) {
                long used = 0;
                List<Vault.Item> items = vault.items(a.userId, f.folderId);
                for (Vault.Item i : items) {
                    used += i.size;
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("FolderID", f.folderId);
                row.put("FolderName", f.name);
                row.put("PicNew", f.cover);
                row.put("Count", items.size());
                row.put("Used", used);
                row.put("IsDefault", f.isDefault);
                rows.add(row);
            }
            // a VIP that has run out locks the folders and brings the prompt
            boolean locked = a.userVip > 0 && a.vipEnd > 0 && a.vipEnd < System.currentTimeMillis();
            return AppServer.Reply.ok(rows)
                    .ext(0, locked ? "您的会员已过期，文件夹已锁定，续费后即可继续查看" : "")
                    .ext(1, locked ? "会员已过期" : "")
                    .ext(2, locked ? "立即续费" : "")
                    .ext(3, "").ext(4, "")
                    .ext(5, locked ? 1 : 0)
                    .ext(6, "");
        });
        server.register("XMAddFolder.ashx", form -> {
            AppServer.checkToken(form, "timestamp", "userid");
            Accounts.Account a = accounts.require(form);
            String name = Texts.decrypt(form.get("foldername")).trim();
            if (name.isEmpty()) {
                throw new AppServer.Fail(-1, "文件夹名称不能为空");
            }
            vault.addFolder(a.userId, Integer.parseInt(form.getOrDefault("type", "0")), name, 0);
            return AppServer.Reply.ok(null);
        });
        server.register("XMEditFolder.ashx", form -> {
            AppServer.checkToken(form, "timestamp", "userid");
            Vault.Folder f = folder(accounts.require(form), form.get("folderid"));
            String value = form.getOrDefault("value1", "");
            if ("foldername".equals(form.get("key"))) {
                String name = Texts.decrypt(value).trim();
                if (name.isEmpty()) {
                    throw new AppServer.Fail(-1, "文件夹名称不能为空");
                }
                f.name = name;
            } else if ("pic".equals(form.get("key")) && vault.storage.containsKey(value)) {
                f.cover = value;
            } else {
                throw new AppServer.Fail(-1, "修改失败");
            }
            return AppServer.Reply.ok(null);
        });
        server.register("XMDelFolder.ashx", form -> {
            AppServer.checkToken(form, "timestamp", "userid");
            Accounts.Account a = accounts.require(form);
            Vault.Folder f = folder(a, form.get("folderid"));
            if (f.isDefault == 1) {
                throw new AppServer.Fail(-1, "默认文件夹不能删除");
            }
            if (!vault.items(a.userId, f.folderId).isEmpty()) {
                throw new AppServer.Fail(-1, "文件夹不为空，请先删除或移出其中的文件");
            }
            vault.folders.remove(f);
            return AppServer.Reply.ok(null);
        });
        server.register("DDAXMGetPicList.ashx", form -> files(accounts, form, false));
        server.register("DDAXMGetVideoList.ashx", form -> files(accounts, form, true));
        server.register("XMMoveFile.ashx", form -> {
            AppServer.checkToken(form, "timestamp", "userid");
            Accounts.Account a = accounts.require(form);
            Vault.Folder from = folder(a, form.get("idfrom"));
            Vault.Folder to = folder(a, form.get("idto"));
            if (from.picType != to.picType) {
                throw new AppServer.Fail(-1, "不能移动到该文件夹");
            }
            for (Vault.Item i : selected(a, from, form.get("id"))) {
                i.folderId = to.folderId;
            }
            return AppServer.Reply.ok(null);
        });
        server.register("XMDelFile.ashx", form -> {
            AppServer.checkToken(form, "timestamp", "userid");
            Accounts.Account a = accounts.require(form);
            Vault.Folder f = folder(a, form.get("folderid"));
            for (Vault.Item i : selected(a, f, form.get("id"))) {
                vault.items.remove(i);
                vault.storage.remove(i.key);
                vault.storage.remove(i.thumbKey);
                a.available += i.size;
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("Available", a.available);
            result.put("AvailableToken", AppServer.sign(a.userId + "", a.available + ""));
            return AppServer.Reply.ok(result);
        });
    }

    private Vault.Folder folder(Accounts.Account a, String folderId) throws AppServer.Fail {
        Vault.Folder f = null;
        try {
            f = vault.folder(a.userId, Integer.parseInt(folderId));
        } catch (NumberFormatException e) {
            // no such folder
        }
        if (f == null) {
            throw new AppServer.Fail(-1, "文件夹不存在");
        }
        return f;
    }

    /** The folder's files named in ids ("5,9,12"). */
    private List<Vault.Item> selected(Accounts.Account a, Vault.Folder f, String ids) {
        List<String> wanted = Arrays.asList(String.valueOf(ids).split(","));
        List<Vault.Item> list = new ArrayList<>();
        for (Vault.Item i : vault.items(a.userId, f.folderId)) {
            if (wanted.contains(i.fileId + "")) {
                list.add(i);
            }
        }
        return list;
    }

    /** A folder's photos, or its videos and audio, newest first, one page when ispage=1. */
    private AppServer.Reply files(Accounts accounts, Map<String, String> form, boolean video) throws AppServer.Fail {
        AppServer.checkToken(form, "timestamp", "userid");
        Accounts.Account a = accounts.require(form);
        Vault.Folder f = folder(a, form.get("folderid"));
        List<Vault.Item> items = new ArrayList<>();
        for (Vault.Item i : vault.items(a.userId, f.folderId)) {
            if ((i.type != 0) == video) {
                items.add(i);
            }
        }
        items.sort((x, y) -> y.fileId - x.fileId);
        if ("1".equals(form.get("ispage"))) {
            int from = Math.min(items.size(), Integer.parseInt(form.getOrDefault("pagenum", "0")) * PAGE_SIZE);
            items = items.subList(from, Math.min(items.size(), from + PAGE_SIZE));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Vault.Item i : items) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("FileID", i.fileId);
            row.put("FileNameNew", i.key);
            row.put("LocalName", i.localName);
            row.put("Type", i.type == 2 ? 1 : 0);
            row.put("FileSize", i.size);
            row.put("FileSec", i.type == 0 ? "" : String.format("%d:%02d", i.seconds / 60, i.seconds % 60));
            row.put("PicNew", i.thumbKey);
            rows.add(row);
        }
        return AppServer.Reply.ok(rows);
    }
}
