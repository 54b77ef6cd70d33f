/*
 * Base SQLiteOpenHelper for the db2 layer: subclasses supply table definitions and a factory that
 * wraps each definition in a Table. The constructor opens the writable database, which creates the
 * schema from the definitions on first use, then builds one Table per definition, keyed by title,
 * for lookup through getTable.
 */
package com.gartaren.common.db2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartaren.common.db2.def.TableDef;
import com.gartaren.common.log.Logger2;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class Database extends SQLiteOpenHelper {
    private static final Logger2 L = new Logger2(Database.class);
    private final Collection<TableDef> tableDefs;
    private final SQLiteDatabase db;
    private final Map<String, Table> tables;

    public Database(final Context context, final String name, int version) {
        super(context, name, null, version);
        // getTableDefs runs inside this constructor, before subclass field initialisers, and must
        // come before getWritableDatabase because onCreate reads tableDefs.
        this.tableDefs = Collections.unmodifiableCollection(getTableDefs());
        db = getWritableDatabase();
        Map<String, Table> tmp = new HashMap<>();
        for (TableDef tableDef : tableDefs) {
            Table table = createTable(db, tableDef);
            // Two definitions yielding the same table title throw AssertionError.
            if (tmp.put(table.getTitle(), table) != null) throw new AssertionError();
        }
        tables = Collections.unmodifiableMap(tmp);
    }

    protected abstract Table createTable(SQLiteDatabase db, TableDef tableDef);

    protected abstract Collection<TableDef> getTableDefs();

    @Override
    public void onCreate(final SQLiteDatabase db) {
        L.d("onCreate");
        for (final TableDef tableDef : tableDefs) {
            String sql = tableDef.toSql();
            L.d("onCreate", sql);
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Only logs; no upgrade steps run when the version rises.
        L.d("onUpgrade", oldVersion, newVersion);
    }

    public Table getTable(String title) {
        // Returns null for an unknown title.
        return tables.get(title);
    }

}
