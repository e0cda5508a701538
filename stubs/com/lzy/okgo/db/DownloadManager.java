// Stand-in for OkGo 3's DownloadManager (com.lzy.okgo.db), written for this project: keeps the
// Progress of download tasks in a small SQLite table so they can be restored after a restart.
package com.lzy.okgo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager {
    private static final String TABLE = "download";
    private static DownloadManager instance;

    private final Context context;
    private final SQLiteOpenHelper helper;

    private DownloadManager(Context context) {
        this.context = context;
        helper = new SQLiteOpenHelper(context, "okgo_download.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (tag TEXT PRIMARY KEY, url TEXT, folder TEXT,"
                        + " fileName TEXT, filePath TEXT, fraction REAL, totalSize INTEGER,"
                        + " currentSize INTEGER, status INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Bound to the Application given to OkGo.init. */
    public static synchronized DownloadManager getInstance() {
        Context app = OkGo.getInstance().getContext();
        if (instance == null || instance.context != app) instance = new DownloadManager(app);
        return instance;
    }

    public List<Progress> getAll() {
        List<Progress> list = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                Progress p = new Progress();
                p.tag = c.getString(c.getColumnIndexOrThrow("tag"));
                p.url = c.getString(c.getColumnIndexOrThrow("url"));
                p.folder = c.getString(c.getColumnIndexOrThrow("folder"));
                p.fileName = c.getString(c.getColumnIndexOrThrow("fileName"));
                p.filePath = c.getString(c.getColumnIndexOrThrow("filePath"));
                p.fraction = c.getFloat(c.getColumnIndexOrThrow("fraction"));
                p.totalSize = c.getLong(c.getColumnIndexOrThrow("totalSize"));
                p.currentSize = c.getLong(c.getColumnIndexOrThrow("currentSize"));
                p.status = c.getInt(c.getColumnIndexOrThrow("status"));
                list.add(p);
            }
        }
        return list;
    }

    public void replace(Progress p) {
        ContentValues v = new ContentValues();
        v.put("tag", p.tag);
        v.put("url", p.url);
        v.put("folder", p.folder);
        v.put("fileName", p.fileName);
        v.put("filePath", p.filePath);
        v.put("fraction", p.fraction);
        v.put("totalSize", p.totalSize);
        v.put("currentSize", p.currentSize);
        v.put("status", p.status);
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(String tag) {
        helper.getWritableDatabase().delete(TABLE, "tag = ?", new String[]{tag});
    }
}
