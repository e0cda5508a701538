// Stand-in for the LitePal library, written for this project: how a model class maps to a table
// (used inside the stand-in only). Table = lower-cased simple class name; columns = the class's own
// non-static, non-transient fields of supported types not marked @Column(ignore = true), named by
// the lower-cased field name; a field named id in any case is the primary key column id.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;

import org.litepal.annotation.Column;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class Mapping {
    private static final Map<Class<?>, String> TYPES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    static {
        for (Class<?> c : new Class<?>[]{int.class, Integer.class, long.class, Long.class, short.class, Short.class,
                boolean.class, Boolean.class, Date.class}) TYPES.put(c, "INTEGER");
        for (Class<?> c : new Class<?>[]{float.class, Float.class, double.class, Double.class}) TYPES.put(c, "REAL");
        TYPES.put(String.class, "TEXT");
    }

    private Mapping() {
    }

    public static String table(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ROOT);
    }

    static String column(Field f) {
        return f.getName().toLowerCase(Locale.ROOT);
    }

    static boolean isId(Field f) {
        return column(f).equals("id");
    }

    static synchronized List<Field> fields(Class<?> modelClass) {
        List<Field> list = FIELDS.get(modelClass);
        if (list == null) {
            list = new ArrayList<>();
            for (Field f : modelClass.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())
                        || !TYPES.containsKey(f.getType()) || (column != null && column.ignore())) continue;
                f.setAccessible(true);
                list.add(f);
            }
            FIELDS.put(modelClass, list);
        }
        return list;
    }

    public static String createSql(Class<?> modelClass) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(modelClass))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields(modelClass)) {
            if (!isId(f)) sql.append(", ").append(column(f)).append(' ').append(TYPES.get(f.getType()));
        }
        return sql.append(')').toString();
    }

    public static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    public static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /** The column values of model, leaving out the id and, given a template, every field equal to the template's. */
    static ContentValues values(Object model, Object template) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field f : fields(model.getClass())) {
            Object v = f.get(model);
            if (isId(f) || (template != null && Objects.equals(v, f.get(template)))) continue;
            String col = column(f);
            if (v == null) values.putNull(col);
            else if (v instanceof Date) values.put(col, ((Date) v).getTime());
            else if (v instanceof Boolean) values.put(col, (Boolean) v ? 1 : 0);
            else if (v instanceof Float || v instanceof Double) values.put(col, ((Number) v).doubleValue());
            else if (v instanceof Number) values.put(col, ((Number) v).longValue());
            else values.put(col, (String) v);
        }
        return values;
    }

    static void setId(Object model, long id) throws IllegalAccessException {
        for (Field f : fields(model.getClass())) {
            if (isId(f)) f.set(model, f.getType() == int.class || f.getType() == Integer.class ? (Object) (int) id : (Object) id);
        }
    }

    /** A new model filled from the cursor's current row. */
    public static <T> T fill(Class<T> modelClass, Cursor cursor) throws ReflectiveOperationException {
        T model = modelClass.getDeclaredConstructor().newInstance();
        for (Field f : fields(modelClass)) {
            int i = cursor.getColumnIndex(column(f));
            Class<?> t = f.getType();
            if (i < 0 || (cursor.isNull(i) && t.isPrimitive())) continue;
            Object v;
            if (cursor.isNull(i)) v = null;
            else if (t == String.class) v = cursor.getString(i);
            else if (t == Date.class) v = new Date(cursor.getLong(i));
            else if (t == boolean.class || t == Boolean.class) v = cursor.getInt(i) != 0;
            else if (t == double.class || t == Double.class) v = cursor.getDouble(i);
            else if (t == float.class || t == Float.class) v = cursor.getFloat(i);
            else if (t == long.class || t == Long.class) v = cursor.getLong(i);
            else if (t == short.class || t == Short.class) v = cursor.getShort(i);
            else v = cursor.getInt(i);
            f.set(model, v);
        }
        if (model instanceof LitePalSupport) {
            ((LitePalSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        }
        return model;
    }
}
