/*
 * Part of the stand-in for the app's own server (see AppServer): the vault's data, per account:
 * folders (photo or video), the files in them, and the bytes kept in file storage by key.
 * The folder/file endpoints and the storage/upload endpoints work on this one store.
 */
package appserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class Vault {

    public static final class Folder {
        public int folderId;
        public int userId;
        /** 0 photos, 1 videos. */
        public int picType;
        public String name = "";
        /** Storage key of the cover, "" for none. */
        public String cover = "";
        public int isDefault;
    }

    public static final class Item {
        public int fileId;
        public int folderId;
        public int userId;
        /** 0 photo, 1 video, 2 audio. */
        public int type;
        /** Storage key of the file, and of its thumbnail ("" for none). */
        public String key = "";
        public String thumbKey = "";
        public String localName = "";
        /** Size in KB and length in seconds, as the app sends them. */
        public long size;
        public int seconds;
    }

    private final AtomicInteger nextId = new AtomicInteger(100);
    public final List<Folder> folders = new CopyOnWriteArrayList<>();
    public final List<Item> items = new CopyOnWriteArrayList<>();
    /** File storage: key to stored (encrypted) bytes. */
    public final Map<String, byte[]> storage = new ConcurrentHashMap<>();

    public Folder addFolder(int userId, int picType, String name, int isDefault) {
        Folder f = new Folder();
        f.folderId = nextId.incrementAndGet();
        f.userId = userId;
        f.picType = picType;
        f.name = name;
        f.isDefault = isDefault;
        folders.add(f);
        return f;
    }

    public Item addItem(Folder folder, int type, String key, String thumbKey, String localName, long size, int seconds) {
        Item i = new Item();
        i.fileId = nextId.incrementAndGet();
        i.folderId = folder.folderId;
        i.userId = folder.userId;
        i.type = type;
        i.key = key;
        i.thumbKey = thumbKey;
        i.localName = localName;
        i.size = size;
        i.seconds = seconds;
        items.add(i);
        return i;
    }

    public Folder folder(int userId, int folderId) {
        for (Folder f : folders) {
            if (f.userId == userId && f.folderId == folderId) {
                return f;
            }
        }
        return null;
    }

    public List<Folder> folders(int userId, int picType) {
        List<Folder> list = new ArrayList<>();
        for (Folder f : folders) {
            if (f.userId == userId && f.picType == picType) {
                list.add(f);
            }
        }
        return list;
    }

    public List<Item> items(int userId, int folderId) {
        List<Item> list = new ArrayList<>();
        for (Item i : items) {
            if (i.userId == userId && i.folderId == folderId) {
                list.add(i);
            }
        }
        return list;
    }
}
