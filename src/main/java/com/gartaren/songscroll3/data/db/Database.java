package com.gartaren.songscroll3.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gartaren.common.db2.MDatabase;
import com.gartaren.common.db2.Table;
import com.gartaren.common.db2.def.TableDef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The app's own SQLite store; it holds one table, the album-art URIs chosen for albums.
 */
public class Database extends MDatabase {
    private static final String NAME = "songscroll3.db";
    private static final int VERSION = 1;
    private final Context context;

    public Database(Context context) {
        super(context, NAME, null, VERSION);
        // Assigned only after super returns, so the field is still null while the base constructor
        // calls getTableDefs.
        this.context = context;
    }

    /**
     * Called from the base constructor, so it must not use this class's fields.
     */
    @Override
    protected Collection<TableDef> getTableDefs() {
        List<TableDef> tableDefs = new ArrayList<>();
        tableDefs.add(TAlbumArt.getTableDef());
        return tableDefs;
    }

    @Override
    protected Table createTable(SQLiteDatabase db, TableDef tableDef) {
        // Titles must match those in getTableDefs. A def this class does not know fails at once,
        // naming its title.
        if (tableDef.getTitle().equals(TAlbumArt.TITLE)) return new TAlbumArt(db, tableDef);
        throw new AssertionError(tableDef.getTitle());
    }

    public TAlbumArt getAlbumArtTable() {
        // The cast holds because createTable builds a TAlbumArt for this title.
        return (TAlbumArt) getTable(TAlbumArt.TITLE);
    }

    public Context getContext() {
        return context;
    }
}
