/*
 * Base for db2 rows: holds a string id and a last-modified time in milliseconds, built either
 * fresh or from a cursor positioned on a row, and writes both into ContentValues as _id and
 * _modified for subclasses to extend. Equality and hash depend only on id and concrete class.
 */
package com.gartaren.common.db2;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class Row {
    private final String id;
    private long modified;

    public Row(String id) {
        this.id = id;
        this.modified = System.currentTimeMillis();
    }

    /**
     * The cursor must be positioned on a row that includes _id and _modified columns.
     */
    public Row(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndex("_id"));
        modified = cursor.getLong(cursor.getColumnIndex("_modified"));
    }

    public String getId() {
        return id;
    }

    protected ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("_id", getId());
        cv.put("_modified", modified);
        return cv;
    }

    public void modified() {
        modified = System.currentTimeMillis();
    }

    /**
     * Only a stored 1 counts as true, so 2 reads as false. Any exception from the lookup or read
     * prints its trace and returns def.
     */
    protected static boolean getBoolean(Cursor cursor, String title, boolean def) {
        try {
            return cursor.getInt(cursor.getColumnIndex(title)) == 1;
        } catch (Exception ex) {
            ex.printStackTrace();
            return def;
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    protected static String getString(Cursor cursor, String title) {
        return cursor.getString(cursor.getColumnIndex(title));
    }

    @Override
    public int hashCode() {
        // Agrees with equals: 31 for a null id, otherwise 31 plus the id's hash.
        return 31 + ((id == null) ? 0 : id.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class check, so rows of different subclasses with the same id are not equal.
        if (getClass() != obj.getClass())
            return false;
        Row other = (Row) obj;
        if (id == null) {
            return other.id == null;
        } else return id.equals(other.id);
    }
}
