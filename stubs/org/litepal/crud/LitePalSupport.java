// Stand-in for the LitePal library, written for this project: the base class of the models, with
// save, update(id) and updateAll(conditions). Fields are read and written by reflection.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

public class LitePalSupport {
    /** The row id once this model has been saved or found; 0 before. */
    long baseObjId;

    /** Inserts the model (writing the new row id into its id field), or updates its row if already saved. */
    public boolean save() {
        synchronized (LitePal.class) {
            try {
                SQLiteDatabase db = LitePal.getDatabase();
                String table = Mapping.table(getClass());
                ContentValues values = Mapping.values(this, null);
                if (baseObjId > 0) {
                    return db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
                }
                long id = db.insert(table, "id", values);
                if (id == -1) return false;
                baseObjId = id;
                Mapping.setId(this, id);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    public int update(long id) {
        return updateAll("id = ?", String.valueOf(id));
    }

    /**
     * Writes only the fields that differ from a newly made instance of the model (so 0, false, null
     * or the field's initial value leave the row's value as it is). Returns the rows changed.
     */
    public int updateAll(String... conditions) {
        synchronized (LitePal.class) {
            try {
                ContentValues values = Mapping.values(this, getClass().getDeclaredConstructor().newInstance());
                if (values.size() == 0) return 0;
                return LitePal.getDatabase().update(Mapping.table(getClass()), values,
                        Mapping.where(conditions), Mapping.args(conditions));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
