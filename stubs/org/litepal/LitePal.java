// Stand-in for the LitePal library, written for this project: a small ORM over
// android.database.sqlite driven by assets/litepal.xml (dbname, version, mapped classes). Covers
// initialize, use, where, order, findFirst, delete, deleteAll and saveAll; one SQLiteOpenHelper per
// database name, and every database operation holds the lock on this class.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.crud.LitePalSupport;
import org.litepal.crud.Mapping;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LitePal {
    private static Context context;
    private static String defaultName;
    private static int version = 1;
    private static final List<Class<?>> mapped = new ArrayList<>();
    private static final Map<String, SQLiteOpenHelper> helpers = new HashMap<>();
    private static LitePalDB current;

    /** Called by LitePalApplication; another context may call it first. A new context starts afresh. */
    public static synchronized void initialize(Context c) {
        Context app = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        if (app == context) return;
        for (SQLiteOpenHelper helper : helpers.values()) helper.close();
        helpers.clear();
        current = null;
        context = app;
    }

    /** All later operations go to this database. */
    public static synchronized void use(LitePalDB db) {
        current = db;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (context == null) throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        if (defaultName == null) readConfig();
        String name = current != null ? current.name : defaultName;
        SQLiteOpenHelper helper = helpers.get(name);
        if (helper == null) {
            helper = new SQLiteOpenHelper(context, name.endsWith(".db") ? name : name + ".db", null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // the tables are made in onOpen, which also adds any that are missing later
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }

                @Override
                public void onOpen(SQLiteDatabase db) {
                    for (Class<?> c : mapped) db.execSQL(Mapping.createSql(c));
                }
            };
            helpers.put(name, helper);
        }
        return helper.getWritableDatabase();
    }

    private static void readConfig() {
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "UTF-8");
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                String value = p.getAttributeValue(null, "value");
                if ("dbname".equals(p.getName())) defaultName = value;
                else if ("version".equals(p.getName())) version = Integer.parseInt(value);
                else if ("mapping".equals(p.getName())) {
                    try {
                        mapped.add(Class.forName(p.getAttributeValue(null, "class")));
                    } catch (ClassNotFoundException | LinkageError skipped) {
                        // a mapped class missing from this build gets no table
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read assets/litepal.xml", e);
        }
        if (defaultName == null) throw new IllegalStateException("litepal.xml names no dbname");
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        return new FluentQuery().findFirst(modelClass);
    }

    public static int delete(Class<?> modelClass, long id) {
        return deleteAll(modelClass, "id = ?", String.valueOf(id));
    }

    /** No conditions deletes every row. */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        return getDatabase().delete(Mapping.table(modelClass), Mapping.where(conditions), Mapping.args(conditions));
    }

    /** Saves every model in one transaction; false (and nothing kept) if one fails. */
    public static synchronized boolean saveAll(Collection<? extends LitePalSupport> models) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (LitePalSupport model : models) {
                if (!model.save()) return false;
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }
}
