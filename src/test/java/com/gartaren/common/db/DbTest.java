/*
 * Checks two table layers against Robolectric's SQLite. An MTable over a file database opened
 * through MSQLiteOpenHelper must replace a row added again with the same id and delete by id
 * alone. Every cursor that either MTable or the db2 Table hands to createRowFromCursor must be
 * closed by the time addRow returns. Each table records those cursors in a shared list so the test
 * can check them afterwards.
 */
package com.gartaren.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartaren.common.db2.Row;
import com.gartaren.common.db2.Table;
import com.gartaren.common.db2.def.TableDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbTest {

    /**
     * The row's content values carry only _id and title, the two columns of the songs table.
     */
    static class Song extends MRow {
        final String title;

        Song(String id, String title) {
            super(id);
            this.title = title;
        }

        @Override
        public ContentValues getContentValues() {
            ContentValues values = new ContentValues();
            values.put("_id", getId());
            values.put("title", title);
            return values;
        }
    }

    /** The songs table; each cursor that builds a row is added to cursors. */
    private static MTable songsTable(final List<Cursor> cursors) {
        // Opens songs.db at version 1, running the single create statement when the database is
        // first made.
        MSQLiteOpenHelper helper = new MSQLiteOpenHelper("songs.db", 1,
                Collections.singleton("create table songs (_id text primary key, title text)"),
                RuntimeEnvironment.getApplication());
        return new MTable(helper.getDB()) {
            protected MRow createRowFromCursor(Cursor cursor) {
                cursors.add(cursor);
                return new Song(cursor.getString(0), cursor.getString(1));
            }
            protected String getTableName() {
                return "songs";
            }
            protected void changed() {}
            protected String getRawSelect() {
                return "select _id, title from songs";
            }
        };
    }

    @Test
    public void rowsAreAddedReplacedByIdAndDeleted() {
        MTable table = songsTable(new ArrayList<Cursor>());
        table.addRow(new Song("1", "Low Tide"));
        table.addRow(new Song("2", "First Snow"));
        // Reuses id "1", so the expected outcome is that "High Tide" replaces "Low Tide" rather
        // than adding a second row.
        table.addRow(new Song("1", "High Tide"));
        // Only the id matters for deletion, so the title can be null.
        table.deleteRow(new Song("2", null));
        List<MRow> rows = table.queryAllRows();
        assertEquals(1, rows.size());
        assertEquals("High Tide", ((Song) rows.get(0)).title);
    }

    @Test
    public void queriesCloseTheirCursors() {
        List<Cursor> cursors = new ArrayList<>();
        MTable songs = songsTable(cursors);
        songs.addRow(new Song("1", "Low Tide"));
        // Adds id "1" a second time, the case that makes the table build a row from a cursor.
        songs.addRow(new Song("1", "High Tide"));
        // A null path makes an in-memory database that lasts only for this test.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        TableDef def = new TableDef().setTitle("rows");
        db.execSQL(def.toSql());
        Table rows = new Table(db, def) {
            protected Row createRowFromCursor(Cursor cursor) {
                cursors.add(cursor);
                return new Row(cursor) {};
            }
            protected void onTableChanged() {}
        };
        rows.addRow(new Row("a") {});
        rows.addRow(new Row("a") {});
        // Across the four adds exactly two cursors are expected to have built rows, one per table.
        assertEquals(2, cursors.size());
        for (Cursor cursor : cursors) {
            // The cursors are checked after addRow has returned, so the tables must close them
            // themselves.
            assertTrue(cursor.isClosed());
        }
    }
}
