/*
 * Opens or creates a SQLite database, runs a supplied set of CREATE statements the first time it
 * is created, and keeps the writable handle opened at construction for callers to use.
 */
package com.gartaren.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartaren.common.log.Logger;

import java.util.Set;

public class MSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final Logger L = new Logger(MSQLiteOpenHelper.class.toString());
    private final SQLiteDatabase db;
    private final Set<String> tableCreationStrings;

    public MSQLiteOpenHelper(String databaseName, int databaseVersion, Set<String> tableCreationStrings, Context context) {
        super(context, databaseName, null, databaseVersion);
        this.tableCreationStrings = tableCreationStrings;
        L.v("construct");
        // Opening here runs onCreate on a new database, so tableCreationStrings must already be
        // assigned, which is why it is set before this line.
        db = getWritableDatabase();
    }

    public SQLiteDatabase getDB() {
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        L.v("onCreate");
        // Statements run in whatever order the set yields, so any that depend on each other need a
        // set with that order.
        for (String creationString : tableCreationStrings) {
            db.execSQL(creationString);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs; no schema change is made when the version rises.
        L.v("onUpgrade");
    }
}
