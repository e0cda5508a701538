// Stand-in for the LitePal library, written for this project: the fluent query made by
// LitePal.where / LitePal.order (where, order, find, findFirst).
package org.litepal;

import android.database.Cursor;

import org.litepal.crud.Mapping;

import java.util.ArrayList;
import java.util.List;

public class FluentQuery {
    private String[] conditions;
    private String order;

    /** The first element is the where clause, the rest its ? arguments. */
    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        order = column;
        return this;
    }

    /** Never null. */
    public <T> List<T> find(Class<T> modelClass) {
        return find(modelClass, null);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = find(modelClass, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    private <T> List<T> find(Class<T> modelClass, String limit) {
        synchronized (LitePal.class) {
            List<T> list = new ArrayList<>();
            try (Cursor cursor = LitePal.getDatabase().query(Mapping.table(modelClass), null,
                    Mapping.where(conditions), Mapping.args(conditions), null, null, order, limit)) {
                while (cursor.moveToNext()) list.add(Mapping.fill(modelClass, cursor));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return list;
        }
    }
}
