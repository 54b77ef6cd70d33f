/*
 * Defines the album-art table under its title with RAlbumArt's columns, and turns each row read
 * through a cursor into an RAlbumArt.
 */
package com.gartaren.songscroll3.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartaren.common.db2.Row;
import com.gartaren.common.db2.Table;
import com.gartaren.common.db2.def.TableDef;

/**
 * Album-art URIs keyed by the Android album id; rows are RAlbumArt.
 */
public class TAlbumArt extends Table {
    /**
     * Database compares table definition titles against this value to decide when to create a
     * TAlbumArt.
     */
    static final String TITLE = "albumart";

    public static TableDef getTableDef() {
        return RAlbumArt.getTableDef().setTitle(TITLE);
    }

    public TAlbumArt(SQLiteDatabase db, TableDef tableDef) {
        super(db, tableDef);
    }

    @Override
    protected Row createRowFromCursor(Cursor cursor) {
        return new RAlbumArt(cursor);
    }

    /**
     * Nothing needs updating when this table's rows change.
     */
    @Override
    protected void onTableChanged() {
    }
}
