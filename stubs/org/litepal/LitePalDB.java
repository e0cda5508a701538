// Stand-in for the LitePal library, written for this project: names another database file that has
// the tables, mapping and version of assets/litepal.xml (see LitePal.use).
package org.litepal;

public class LitePalDB {
    final String name;

    private LitePalDB(String name) {
        this.name = name;
    }

    public static LitePalDB fromDefault(String dbName) {
        return new LitePalDB(dbName);
    }
}
