/*
 * Generic table access for the MRow layer: subclasses supply the table name, a raw select
 * statement and a row builder, and this class turns them into insert-or-update, query and delete
 * calls on a shared SQLiteDatabase. Rows are matched by the _id column against MRow.getId. addRow
 * and deleteRow call changed() afterwards so subclasses can react.
 */
package com.gartaren.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public abstract class MTable {
    private final SQLiteDatabase mDB;

    protected MTable(SQLiteDatabase db) {
        mDB = db;
    }

    abstract protected MRow createRowFromCursor(Cursor cursor);

    abstract protected String getTableName();

    abstract protected void changed();

    /**
     * Must be a select with no where clause of its own, since queryRows appends " where ..." to
     * it.
     */
    abstract protected String getRawSelect();

    protected SQLiteDatabase getDb() {
        return mDB;
    }

    public void addRow(MRow row) {
        // Upsert: looks the id up first, inserts when absent, otherwise updates the row with
        // matching _id; changed() runs in both cases.
        if (queryRow(row.getId()) == null) {
            getDb().insert(getTableName(), null, row.getContentValues());
        } else {
            getDb().update(getTableName(), row.getContentValues(), "_id=?", new String[]{row.getId()});
        }
        changed();
    }

    public MRow queryRow(String id) {
        MRow row = null;
        final List<MRow> rows = queryRows("_id=?", new String[]{id});
        final int size = rows.size();
        // One match is returned and none gives null; more than one fails the JUnit assertion,
        // which throws AssertionFailedError.
        if (size == 1) {
            row = rows.iterator().next();
        } else if (size != 0) {
            Assert.assertTrue(false);
        }
        return row;
    }

    public List<MRow> queryAllRows() {
        return queryRowsWhere(null);
    }

    public void deleteAllRows() {
        getDb().delete(getTableName(), null, null);
    }

    public int deleteRow(MRow row) {
        final int count = getDb().delete(getTableName(), "_id=?", new String[]{row.getId()});
        changed();
        return count;
    }

    /**
     * where is raw SQL with no bound args, appended after the select; null returns every row.
     */
    final public List<MRow> queryRowsWhere(String where) {
        return queryRows(where, null);
    }

    /**
     * Null where selects all rows; rows are built in cursor order, and the cursor is closed once
     * they are read.
     */
    private List<MRow> queryRows(String where, String[] whereArgs) {
        final List<MRow> rows = new ArrayList<MRow>();
        String sql = getRawSelect();
        if (where != null) {
            sql += " where " + where;
        }
        final Cursor cursor = getDb().rawQuery(sql, whereArgs);
        if (cursor != null) {
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop
            // adds nothing.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                rows.add(createRowFromCursor(cursor));
                cursor.moveToNext();
            }
            cursor.close();
            return rows;
        } else {
            return rows;
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Runs a full query on each call and writes one line per row's toString.
        List<MRow> rows = queryAllRows();
        for (MRow row : rows) {
            sb.append(row.toString()).append("\n");
        }
        return sb.toString();
    }
}
