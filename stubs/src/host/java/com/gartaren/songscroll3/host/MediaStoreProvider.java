/*
 * Stand-in for Android's MediaStore provider (authority "media") on the Robolectric host: it reads
 * the tags of the audio files in a music folder with jaudiotagger into an in-memory SQLite
 * database whose tables and views carry the MediaStore names and columns, and runs the callers'
 * selections, arguments and sort orders on them.
 */
package com.gartaren.songscroll3.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.gartaren.common.log.Logger;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

public class MediaStoreProvider extends ContentProvider {

    private static final Logger L = new Logger(MediaStoreProvider.class);

    /** Held so that jaudiotagger's per-file INFO lines stay out of the output. */
    private static final java.util.logging.Logger TAGGER_LOG = java.util.logging.Logger.getLogger("org.jaudiotagger");

    static {
        TAGGER_LOG.setLevel(Level.WARNING);
    }

    /**
     * audio holds one row a file; artists and albums are views over it; a genre's members are
     * its map rows joined with audio. Deleting a song or a genre drops its map rows.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                    + " _display_name TEXT, _size INTEGER, mime_type TEXT, title TEXT, title_key TEXT,"
                    + " artist TEXT, artist_id INTEGER, artist_key TEXT, album TEXT, album_id INTEGER,"
                    + " album_key TEXT, album_artist TEXT, composer TEXT, genre TEXT, year INTEGER,"
                    + " track INTEGER, duration INTEGER, is_music INTEGER, date_added INTEGER,"
                    + " date_modified INTEGER)",
            "CREATE TABLE artist_ids (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
            "CREATE TABLE album_ids (_id INTEGER PRIMARY KEY, name TEXT UNIQUE,"
                    + " album_art TEXT)",
            "CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
            "CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " audio_id INTEGER, genre_id INTEGER)",
            "CREATE TRIGGER audio_cleanup AFTER DELETE ON audio BEGIN"
                    + " DELETE FROM audio_genres_map WHERE audio_id = old._id; END",
            "CREATE TRIGGER genres_cleanup AFTER DELETE ON genres BEGIN"
                    + " DELETE FROM audio_genres_map WHERE genre_id = old._id; END",
            "CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key,"
                    + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                    + " FROM audio GROUP BY artist_id",
            "CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, album_key, artist,"
                    + " artist_id, MIN(year) AS minyear, MAX(year) AS maxyear, COUNT(*) AS numsongs,"
                    + " album_art FROM audio JOIN album_ids ON album_ids._id = album_id"
                    + " GROUP BY album_id",
            "CREATE VIEW genre_members AS SELECT audio.*, m._id AS map_id, m.audio_id, m.genre_id"
                    + " FROM audio_genres_map m JOIN audio ON audio._id = m.audio_id",
    };

    private final File folder;
    private SQLiteDatabase db;

    public MediaStoreProvider(File folder) {
        this.folder = folder;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
        scanFolder(folder);
        return true;
    }

    private void scanFolder(File dir) {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scanFolder(file);
            } else {
                scan(file);
            }
        }
    }

    /**
     * Reads the file's tags into its row, a new row when the file has none, and tells the media
     * player its duration. Returns the row's uri, or null when the file can't be read as audio.
     */
    public Uri scan(File file) {
        AudioFile audioFile;
        try {
            audioFile = AudioFileIO.read(file);
        } catch (Exception e) {
            L.w("scan: not read: " + file + ": " + e);
            return null;
        }
        Tag tag = audioFile.getTag();
        String path = file.getAbsolutePath();
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String title = field(tag, FieldKey.TITLE, name.substring(0, name.lastIndexOf('.')));
        String artist = field(tag, FieldKey.ARTIST, MediaStore.UNKNOWN_STRING);
        String album = field(tag, FieldKey.ALBUM, MediaStore.UNKNOWN_STRING);
        String year = field(tag, FieldKey.YEAR, null);
        int track = number(field(tag, FieldKey.TRACK, null)) + 1000 * number(field(tag, FieldKey.DISC_NO, null));
        int duration = (int) Math.round(audioFile.getAudioHeader().getPreciseTrackLength() * 1000);

        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("_display_name", name);
        values.put("_size", file.length());
        values.put("mime_type", ext.equals("mp3") ? "audio/mpeg" : "audio/" + ext);
        values.put("title", title);
        values.put("title_key", title.toLowerCase());
        values.put("artist", artist);
        values.put("artist_id", id("artist_ids", artist));
        values.put("artist_key", artist.toLowerCase());
        values.put("album", album);
        long albumId = id("album_ids", album + "\n" + file.getParent());
        values.put("album_id", albumId);
        values.put("album_key", album.toLowerCase());
        values.put("album_artist", field(tag, FieldKey.ALBUM_ARTIST, null));
        values.put("composer", field(tag, FieldKey.COMPOSER, null));
        String genre = field(tag, FieldKey.GENRE, null);
        values.put("genre", genre);
        values.put("year", year == null ? null : number(year.substring(0, Math.min(4, year.length()))));
        values.put("track", track);
        values.put("duration", duration);
        values.put("is_music", 1);
        values.put("date_added", System.currentTimeMillis() / 1000);
        values.put("date_modified", file.lastModified() / 1000);

        long id;
        if (db.update("audio", values, "_data = ?", new String[]{path}) == 0) {
            id = db.insert("audio", null, values);
        } else {
            id = rowId("audio", "_data", path);
        }
        db.delete("audio_genres_map", "audio_id = ?", new String[]{"" + id});
        if (genre != null) {
            ContentValues member = new ContentValues();
            member.put("audio_id", id);
            member.put("genre_id", id("genres", genre));
            db.insert("audio_genres_map", null, member);
        }
        Artwork artwork = tag == null ? null : tag.getFirstArtwork();
        if (artwork != null) {
            File art = new File(getContext().getCacheDir(), "albumart/" + albumId);
            art.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(art)) {
                out.write(artwork.getBinaryData());
            } catch (IOException e) {
                L.e("scan: album art not written: " + art, e);
            }
            ContentValues artValues = new ContentValues();
            artValues.put("album_art", art.getAbsolutePath());
            db.update("album_ids", artValues, "_id = ?", new String[]{"" + albumId});
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    private static String field(Tag tag, FieldKey key, String fallback) {
        String value = tag == null ? "" : tag.getFirst(key).trim();
        return value.isEmpty() ? fallback : value;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The id of the named row in an id table, added when missing. */
    private long id(String table, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        return rowId(table, "name", name);
    }

    private long rowId(String table, String column, String value) {
        try (Cursor c = db.query(table, new String[]{"_id"}, column + " = ?", new String[]{value}, null, null, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * Table or view of a uri (external/audio/media|albums|artists|genres[/id[/members]]); an id in
     * the uri is added to selection[0] and its value to args.
     */
    private String target(Uri uri, String[] selection, List<String> args) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.get(2);
        String table = kind.equals("media") ? "audio" : kind;
        if (segments.size() > 3) {
            String column = "_id";
            if (segments.size() > 4) {
                table = "genre_members";
                column = "genre_id";
            }
            selection[0] = TextUtils.isEmpty(selection[0]) ? column + " = ?" : "(" + selection[0] + ") AND " + column + " = ?";
            args.add(segments.get(3));
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] where = {selection};
        List<String> args = new ArrayList<>();
        if (selectionArgs != null) {
            Collections.addAll(args, selectionArgs);
        }
        String table = target(uri, where, args);
        return db.query(table, projection, where[0], args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] where = {selection};
        List<String> args = new ArrayList<>();
        if (selectionArgs != null) {
            Collections.addAll(args, selectionArgs);
        }
        String table = target(uri, where, args);
        if (table.equals("genre_members")) {
            table = "audio_genres_map";
            where[0] = "_id IN (SELECT map_id FROM genre_members WHERE " + where[0] + ")";
        }
        return db.delete(table, where[0], args.toArray(new String[0]));
    }

    /**
     * Always gives null in this stub, whereas Android's media provider answers a MIME type for the
     * audio uris it serves.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Stores nothing and gives null in this stub, whereas Android's media provider adds the row
     * and returns the new row's uri.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Changes no row and always gives 0 in this stub, whereas Android's media provider writes the
     * values to the selected rows and returns how many it changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
