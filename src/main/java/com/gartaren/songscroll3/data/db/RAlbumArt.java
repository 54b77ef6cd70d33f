/*
 * Maps one album-art row between Java and SQLite. It is built from an album id and a Uri when
 * writing, or from a cursor when reading, and the Uri is stored as its string in the single "uri"
 * column.
 */
package com.gartaren.songscroll3.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.gartaren.common.db2.Row;
import com.gartaren.common.db2.def.ColumnDef;
import com.gartaren.common.db2.def.TableDef;

/**
 * One album's art: the row id is the Android album id as text, the URI is kept as its string.
 */
public class RAlbumArt extends Row {
    private final Uri uri;

    static TableDef getTableDef() {
        TableDef tableDef = new TableDef();
        tableDef.addColumn("uri", ColumnDef.DataType.STRING, ColumnDef.ColumnType.NOT_NULLABLE);
        return tableDef;
    }

    public RAlbumArt(int androidAlbumId, Uri uri) {
        // The int id is stored as text; for example, album 42 becomes row id "42".
        super(Integer.toString(androidAlbumId));
        this.uri = uri;
    }

    RAlbumArt(Cursor cursor) {
        super(cursor);
        // Reverses getContentValues by parsing the stored string back into a Uri.
        uri = Uri.parse(getString(cursor, "uri"));
    }

    @Override
    protected ContentValues getContentValues() {
        ContentValues cv = super.getContentValues();
        // uri.toString() needs a non-null uri.
        cv.put("uri", uri.toString());
        return cv;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public String toString() {
        return "RAlbumArt [getId()=" + getId() + ", uri=" + uri + "]";
    }
}
