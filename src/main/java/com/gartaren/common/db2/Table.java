/*
 * Generic table access for the db2 layer: a subclass turns cursor rows into Row objects and reacts
 * to changes, while this class builds SQL from the TableDef's title and raw select and runs
 * upserts, queries and deletes on the shared database. Rows are keyed by the _id column. addRow
 * always ends with onTableChanged; deletes call it only when they removed at least one row.
 */
package com.gartaren.common.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartaren.common.db2.def.TableDef;
import com.gartaren.common.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public abstract class Table {
    private static final Logger2 L = new Logger2(Table.class);
    private final SQLiteDatabase db;
    private final TableDef tableDef;

    public Table(SQLiteDatabase db, TableDef tableDef) {
        this.db = db;
        this.tableDef = tableDef;
    }

    public void addRow(Row row) {
        // The timestamp is refreshed before the values are read, so both insert and update store
        // the current time in _modified.
        row.modified();
        final String t = getTitle();
        final String id = row.getId();
        final ContentValues cv = row.getContentValues();
        // Upsert by id: insert when no row matches, otherwise update the matching row;
        // onTableChanged runs either way.
        if (queryRow(id) == null) {
            L.d("addRow insert", row);
            getDb().insert(t, null, cv);
        } else {
            L.d("addRow update", row);
            getDb().update(t, cv, "_id=?", new String[]{id});
        }
        onTableChanged();
    }

    public int deleteAllRows() {
        final int count = getDb().delete(getTitle(), null, null);
        // Notifies only when something was removed; an empty table gives 0 and no callback.
        if (count > 0) onTableChanged();
        return count;
    }

    @SuppressWarnings("UnusedDeclaration")
    public int deleteRow(Row row) {
        final int count = getDb().delete(getTitle(), "_id=?", new String[]{row.getId()});
        if (count > 0) onTableChanged();
        return count;
    }

    public int deleteRowsWhere(final String where) {
        // where is raw SQL with no bound args; null deletes every row, as deleteAllRows does.
        final int count = getDb().delete(getTitle(), where, null);
        if (count > 0) onTableChanged();
        return count;
    }

    protected abstract Row createRowFromCursor(Cursor cursor);

    public String getTitle() {
        return tableDef.getTitle();
    }

    public List<Row> queryAllRows() {
        return queryRowsWhere(null);
    }

    public Row queryRow(String id) {
        Row row;
        final List<Row> rows = queryRows("_id=?", new String[]{id});
        final int size = rows.size();
        // One match is returned and none gives null; several throw AssertionError, since ids are
        // expected to be unique.
        if (size == 1) {
            row = rows.iterator().next();
        } else if (size != 0) {
            throw new AssertionError();
        } else {
            row = null;
        }
        return row;
    }

    final public List<Row> queryRowsWhere(final String where) {
        return queryRows(where, null);
    }

    /**
     * Null where selects all rows; the cursor is walked from first to last and closed on every
     * path.
     */
    private List<Row> queryRows(final String where, final String[] whereArgs) {
        final List<Row> rows = new ArrayList<>();
        String rawSelect = tableDef.getRawSelect();
        if (where != null) {
            rawSelect += " where " + where;
        }
        final Cursor cursor = getDb().rawQuery(rawSelect, whereArgs);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    final Row row = createRowFromCursor(cursor);
                    // A null row from the subclass aborts the query with AssertionError; the
                    // finally block still closes the cursor.
                    if (row == null) throw new AssertionError("createRowFromCursor() returned null");
                    rows.add(row);
                    cursor.moveToNext();
                }
                return rows;
            } finally {
                cursor.close();
            }
        } else {
            return rows;
        }
    }

    final public List<Row> queryRowsWhereEquals(String columnName, String value) {
        // The value is bound as a parameter, while columnName goes into the SQL text as given,
        // e.g. ("name", "x") yields "<select> where name=?" with argument x.
        return queryRows(columnName + "=?", new String[]{value});
    }

    public Row queryRowWhere(final String where) {
        List<Row> rows = queryRowsWhere(where);
        // Same one-or-none rule as queryRow, but over a raw where clause; several matches throw
        // AssertionError.
        if (rows.size() == 1) return rows.get(0);
        else if (rows.size() == 0) return null;
        else throw new AssertionError("Unexpected multiple rows");
    }

    final public Row queryRowWhereEquals(String columnName, String value) {
        List<Row> rows = queryRowsWhereEquals(columnName, value);
        if (rows.size() == 1) return rows.get(0);
        else if (rows.size() == 0) return null;
        else throw new AssertionError("queryRowWhereEquals unique row expected");
    }

    protected abstract void onTableChanged();

    private SQLiteDatabase getDb() {
        return db;
    }
}
